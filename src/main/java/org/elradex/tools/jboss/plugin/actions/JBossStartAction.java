/*
 * Menu action that starts JBoss. It builds a classpath and arguments from the JBoss home
 * preference and hands them to the shared VMRunner. VMRunner runs org.jboss.Main in a new VM with
 * 128 MB to 512 MB of heap and streams its output to the plugin console. Failures appear in an
 * error dialog over the window given to init.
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

public class JBossStartAction implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;

    public void run(IAction action) {

        try {
            // getJBossHomeDir throws IllegalArgumentException when the home preference is empty,
            // and that case gets its own dialog saying the JBoss home is not set. A CoreException
            // from the launch shows its own message instead.
            start();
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
     * JBossを起動する
     */
    private void start() throws CoreException {
        String[] classpath = getClasspath();

        String[] vmArgs = new String[] { "-Xms128m", "-Xmx512m" };
        String[] programArgs = getProgramArgs();
        VMRunner.getInstance().runVM("JBoss", classpath, "org.jboss.Main", vmArgs, programArgs);
    }

    private String[] getClasspath() {
        // For home "C:\jboss" this gives "C:\jboss\bin\run.jar", placed after the shared
        // VMRunner.JAVAC_JAR entry.
        String jar = new StringBuffer().append(Util.getJBossHomeDir()).append(VMRunner.fileSeparator)
                                .append("bin").append(VMRunner.fileSeparator).append("run.jar").toString();
        String[] classPath = {
                VMRunner.JAVAC_JAR,
                jar,
        };
        return classPath;
    }

    private String[] getProgramArgs() {
        // Reads the home preference a second time, so this call can also throw if the value is
        // empty.
        String endorsedDirs = new StringBuffer().append("-Djava.endorsed.dirs=").append(Util.getJBossHomeDir())
                                 .append(VMRunner.fileSeparator).append("lib").append(VMRunner.fileSeparator).append("endorsed").toString();
        String[] args = {
                endorsedDirs,
                "-Dsun.rmi.dgc.client.gcInterval=3600000", "-Dsun.rmi.dgc.server.gcInterval=3600000"
        };
        return args;
    }

}
