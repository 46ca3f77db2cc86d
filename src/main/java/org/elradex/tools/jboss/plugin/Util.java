/*
 * Static helpers shared by the plugin: an OS check, a blocking runner for external commands, and
 * reads of the plugin preference store. getJBossHomeDir guards the JBoss actions by turning an
 * empty home directory into an IllegalArgumentException, which they catch and report in a dialog.
 * runVM launches a fixed main class through the default Eclipse VM runner, using the same launch
 * steps as VMRunner.
 */
package org.elradex.tools.jboss.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.elradex.tools.jboss.plugin.preference.PreferenceRootPage;

public class Util {

    public static final String FS = File.separator;

    /**
     * ＯＳがＷＩＮＤＯＷＳ系かどうかの判定
     * @return
     */
    public static boolean isOsWindows() {
        // The match ignores case and looks for a substring, so any os.name containing "Windows",
        // such as "Windows Server", gives true.
        String osName = System.getProperty("os.name").toUpperCase();
        if(osName.indexOf("WINDOWS") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Echoes only the command's standard output to System.out, one line at a time, until the
     * process closes that stream; its standard error goes to this process's standard error. Every
     * exception is printed and swallowed, so callers never see a failure.
     */
    public static void exec(String command) {
        try {
            // The command is trimmed and then split on runs of whitespace, so no argument can
            // contain a space. An empty command gives a single empty program name, which fails in
            // start and is caught below.
            Process process = new ProcessBuilder(command.trim().split("\\s+"))
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Closing the child's standard input gives it end of input at once, so it does not
            // wait for input.
            process.getOutputStream().close();
            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = br.readLine()) != null) {
                System.out.println(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getValue(String key) {
        IPreferenceStore store = PluginMain.getDefault().getPreferenceStore();
        // An unset key returns the store default, which PreferenceInitializer sets to the empty
        // string for the JBoss home key.
        return store.getString(key);
    }

    public static String getJBossHomeDir() {
        String jbossHomeDir = getValue(PreferenceRootPage.KEY_JBOSS_HOME_DIR);
        // Because the default is empty, an empty value means the home was never set. The exception
        // message is empty, so callers must recognize this case by the exception type.
        if(jbossHomeDir == null || "".equals(jbossHomeDir)) {
            throw new IllegalArgumentException("");
        }
        return jbossHomeDir;
    }

    /**
     * 外部のＪＶＭを起動する
     * @throws CoreException
     */
    public static void runVM() throws CoreException {
        String jarPath = "C:\\Develop\\DbServer\\h2\\h2.jar;%H2DRIVERS%;%CLASSPATH%";
        String[] classpath = { jarPath };
        VMRunnerConfiguration vmConfig
        = new VMRunnerConfiguration("org.h2.tools.Console", classpath);

        String mode = ILaunchManager.RUN_MODE;
        ILaunchConfigurationType launchType =
            DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION);
        Launch launch =
            new Launch(launchType.newInstance(null, "JBoss launch"), mode, null);
        IVMRunner vmRunner =
            JavaRuntime.getDefaultVMInstall().getVMRunner(mode);
        // The call passes no progress monitor and adds no stream listener, so the new VM's output
        // does not reach the plugin console.
        vmRunner.run(vmConfig, launch, null);

    }
}
