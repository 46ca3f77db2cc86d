/*
 * Tests run inside a live workbench against the plug-in's preference store, its preference page,
 * the Start and Stop actions of its action set, and its message console. The helpers find widgets
 * by walking the control tree, build action delegates from the extension registry, and wait on the
 * console by pumping the event loop. Tests that read the console first note its current length,
 * because every test writes to the same console. After each test, every child JVM is ended and the
 * JBoss home preference goes back to its default, so no test sees another's server or setting.
 */
package org.elradex.tools.jboss.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.elradex.tools.jboss.plugin.preference.PreferenceRootPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Tests of the plug-in, run inside the workbench. */
public class PluginTest {

    /** The JBoss stand-in's home, laid out by the build. */
    static final String HOME = System.getProperty("jboss.home");

    /**
     * Read when each test instance is built, so the plug-in must already be started or getDefault
     * returns null and this throws.
     */
    final IPreferenceStore store = PluginMain.getDefault().getPreferenceStore();

    @AfterEach
    void reset() {
        // no test leaves a launched JVM running
        ProcessHandle.current().descendants().forEach(p -> p.destroy());
        // Waits for every descendant to exit before the next test; a server left running would
        // still hold its loopback port, and the next start would fail to bind.
        ProcessHandle.current().descendants().forEach(p -> p.onExit().join());
        // Clears any home set by a test, so the next test starts with no home.
        store.setToDefault(PreferenceRootPage.KEY_JBOSS_HOME_DIR);
    }

    @Test
    void jbossHomeIsSetOnThePreferencePage() throws Exception {
        // With the default empty value, getJBossHomeDir is expected to throw rather than return a
        // blank path.
        assertEquals("", store.getDefaultString(PreferenceRootPage.KEY_JBOSS_HOME_DIR));
        assertThrows(IllegalArgumentException.class, Util::getJBossHomeDir);
        String dir = Files.createTempDirectory("jboss").toString();
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
                "org.elradex.tools.jboss.plugin.preference.PreferenceRootPage", null, null);
        // Not blocking lets this thread drive the dialog's widgets itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Control page = ((PreferencePage) dialog.getSelectedPage()).getControl();
        assertTrue(widgets(page, Label.class).stream().anyMatch(l -> "JBoss Home:".equals(l.getText())));
        // Relies on the home field being the first Text found in depth-first order.
        widgets(page, Text.class).get(0).setText(dir);
        for (Button button : widgets(dialog.getShell(), Button.class)) {
            // The OK button is known only by the id kept in its data; sending it a Selection event
            // runs the dialog's OK handling, which stores the page's values.
            if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
                button.notifyListeners(SWT.Selection, null);
            }
        }
        assertEquals(dir, Util.getJBossHomeDir());
    }

    @Test
    void startWithoutJBossHomeShowsAnErrorAndLaunchesNoJVM() throws Exception {
        List<String> messages = new ArrayList<>();
        Display display = Display.getCurrent();
        // The Start action's run blocks in the modal "JBoss" dialog, so a UI timer polls every 100
        // ms, reads that shell's labels and closes it to let run return; if the shell is not open
        // yet, it schedules itself again.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if ("JBoss".equals(shell.getText())) {
                        widgets(shell, Label.class).forEach(l -> messages.add(l.getText()));
                        shell.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        action("JBossStartAction").run(null);
        assertTrue(messages.contains("JBoss Homeが設定されていません"), messages.toString());
        // No child process means the action stopped before it launched a JVM.
        assertEquals(0, ProcessHandle.current().children().count());
    }

    @Test
    void startAndStopJBossFromTheActionSet() throws Exception {
        store.setValue(PreferenceRootPage.KEY_JBOSS_HOME_DIR, HOME);
        // Offset of output already in the console, so the waits below only look at what this test
        // adds.
        int from = consoleLength();
        action("JBossStartAction").run(null);
        // Both paths come from the started server itself: its home is two levels up from run.jar
        // in bin, and the endorsed directory is whatever the launch passed as a system property.
        waitForConsole(from, "JBoss started: home " + HOME + ", java.endorsed.dirs " + HOME + "/lib/endorsed");
        action("JBossStopAction").run(null);
        // Printed by the stop client after the server answers its request.
        waitForConsole(from, "Shutdown requested, server answered: stopping");
        waitForConsole(from, "JBoss stopped");
    }

    @Test
    void runVMStartsAJBossJar() throws Exception {
        store.setValue(PreferenceRootPage.KEY_JBOSS_HOME_DIR, HOME);
        int from = consoleLength();
        VMRunner.getInstance().runVM("org.jboss.Main", "run.jar");
        waitForConsole(from, "JBoss started: home " + HOME + ", java.endorsed.dirs " + HOME + "/lib/endorsed");
    }

    @Test
    void execPrintsTheCommandsOutputLines() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // The Java literal holds a backslash followed by n, so printf itself writes the two
            // lines.
            Util.exec("printf one\\ntwo\\n");
        } finally {
            System.setOut(stdout);
        }
        // Each output line is expected to end with the platform line separator.
        assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(), out.toString());
    }

    @Test
    void runVMLaunchesTheH2Console() {
        assertDoesNotThrow(Util::runVM);
    }

    @Test
    void isOsWindowsMatchesAnyCase() {
        String osName = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "windows 10");
            assertTrue(Util.isOsWindows());
            System.setProperty("os.name", "Linux");
            assertFalse(Util.isOsWindows());
        } finally {
            // Restored in finally so a failed assertion does not leave a fake OS name for later
            // tests.
            System.setProperty("os.name", osName);
        }
    }

    /** The Start or Stop action as the workbench makes it from the plug-in's action set. */
    static IWorkbenchWindowActionDelegate action(String name) throws Exception {
        // Searches every action-set contribution for an action whose class attribute names the
        // delegate.
        for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets")) {
            for (IConfigurationElement action : set.getChildren("action")) {
                if (("org.elradex.tools.jboss.plugin.actions." + name).equals(action.getAttribute("class"))) {
                    IWorkbenchWindowActionDelegate delegate =
                        (IWorkbenchWindowActionDelegate) action.createExecutableExtension("class");
                    delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                    return delegate;
                }
            }
        }
        throw new AssertionError(name + " is not in an action set");
    }

    /**
     * Collects the control itself and then its descendants, depth first in child order, so callers
     * can rely on index 0 being the first match.
     */
    static <T> List<T> widgets(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(widgets(child, type));
            }
        }
        return found;
    }

    /** The console that VMRunner registers, or null before it is made. */
    static MessageConsole console() {
        for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
            if (console instanceof MessageConsole && "".equals(console.getName())) {
                return (MessageConsole) console;
            }
        }
        return null;
    }

    static int consoleLength() {
        // Zero when no console exists yet, so a later wait reads the whole document.
        return console() == null ? 0 : console().getDocument().getLength();
    }

    /** Keeps the event loop running until the console shows the text after the offset. */
    static void waitForConsole(int from, String expected) throws InterruptedException {
        String text = "";
        // Gives up after 30 seconds; each round rereads only the text past the offset.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            text = console().getDocument().get().substring(from);
            if (text.contains(expected)) {
                return;
            }
            // readAndDispatch returns false when no event was waiting, and the short sleep keeps
            // the loop from spinning.
            if (!Display.getCurrent().readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        // Reports the last text seen, to show what the console held instead.
        fail("console lacks \"" + expected + "\": " + text);
    }
}
