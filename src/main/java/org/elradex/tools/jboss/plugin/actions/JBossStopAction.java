/*
 * Menu action that stops JBoss by running org.jboss.Shutdown in a new VM through the shared
 * VMRunner. Its output appears in the same plugin console as the server's. The classpath comes
 * from the JBoss home preference. An empty home or a failed launch is reported in an error dialog
 * over the window passed to init.
 */
package org.elradex.tools.jboss.plugin.actions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.elradex.tools.jboss.plugin.Util;
import org.elradex.tools.jboss.plugin.VMRunner;

public class JBossStopAction implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;

    public void run(IAction action) {

        try {
            // Errors are handled as in the start action: an unset home shows the "not set" dialog,
            // and a CoreException shows its own message.
            stop();
        } catch (CoreException e) {
            e.printStackTrace();
            MessageDialog.openError(window.getShell(), "JBoss", e.getMessage());
        } catch(IllegalArgumentException e) {
            MessageDialog.openError(window.getShell(), "JBoss", "JBoss Homeが設定されていません");
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    /**
     * JBossを停止する
     */
    private void stop() throws CoreException {
        String[] classpath = getClasspath();

        // null leaves the VM arguments unset, so no heap sizes are passed, unlike in the start
        // action.
        String[] vmArgs = null;
        String[] programArgs = getProgramArgs();
        VMRunner.getInstance().runVM("JBoss", classpath, "org.jboss.Shutdown", vmArgs, programArgs);
    }

    private String[] getClasspath() {
        // Read once and reused for both jars, so an empty home throws here before any path is
        // built.
        String jbossHomeDir = Util.getJBossHomeDir();
        String mainJar = new StringBuffer(jbossHomeDir).append(VMRunner.fileSeparator)
                                .append("bin").append(VMRunner.fileSeparator).append("shutdown.jar").toString();
        String clientJar = new StringBuffer(jbossHomeDir).append(VMRunner.fileSeparator)
                .append("client").append(VMRunner.fileSeparator).append("jbossall-client.jar").toString();
        // With home "C:\jboss" the entries are the shared tools entry, "C:\jboss\bin\shutdown.jar"
        // and "C:\jboss\client\jbossall-client.jar".
        String[] classPath = {
                VMRunner.JAVAC_JAR,
                mainJar,
                clientJar,
        };

        for(int i = 0; i < classPath.length; i++) {
            // Each entry is printed to standard output before the launch.
            System.out.println(classPath[i]);
        }

        return classPath;
    }

    private String[] getProgramArgs() {

        // Passed to the main method of the shutdown class as its only argument.
        String[] args = {
                "-Djboss.boot.loader.name=eclipse.exe",
        };
        return args;
    }

}
