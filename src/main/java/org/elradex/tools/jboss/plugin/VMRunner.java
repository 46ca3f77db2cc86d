/*
 * Runs a Java main class in a separate VM through the workbench's default JVM install and copies
 * its standard output and error into one Eclipse message console. A single instance is shared
 * through getInstance, and building it adds the console to the console manager and shows it. Both
 * runVM overloads follow the same order: build a VMRunnerConfiguration, wrap a new
 * Java-application launch configuration working copy in a Launch, run it, then attach
 * streamListener to the first process the launch holds. The JBoss start and stop actions call the
 * overload that takes a ready classpath and ready arguments.
 */
package org.elradex.tools.jboss.plugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.elradex.tools.jboss.plugin.preference.PreferenceRootPage;

public class VMRunner {

    /**
     * Placed first on every classpath built here and by the actions; the text is passed on exactly
     * as written.
     */
    public static final String JAVAC_JAR = "%JAVA_HOME%\\lib\\tools.jar";

    /**
     * Public and mutable; the actions read it when they build paths.
     */
    public static String fileSeparator = File.separator;

    private MessageConsole console = null;
    private MessageConsoleStream stream = null;


    /**
     * VMの標準出力、標準エラー出力のリスナー<br>
     * 出力内容をコンソールに表示する
     */
    IStreamListener streamListener = new IStreamListener(){
        // Called by the debug stream monitors. Standard output and standard error both go to the
        // same console stream, so their text interleaves in the order it arrives.
        public void streamAppended(String text, IStreamMonitor monitor) {
            // Copied into a local variable so that the null check and the print use the same
            // reference.
            MessageConsoleStream streamOut = stream;
            if(streamOut != null) {
                streamOut.print(text);
            }
        }
    };

    /**################　シングルトンの処理　###################*/
    private static VMRunner instance = null;

    public static VMRunner getInstance() {
        // The instance is created lazily without synchronization, so the console is built on the
        // first call.
        if(instance == null) {
            instance = new VMRunner();
        }
        return instance;
    }

    private VMRunner() {
        initConsole();
    }
    /**############################################*/


    /**
     * コンソールの初期化処理
     */
    private void initConsole() {
        // The console gets an empty name and no image.
        console = new MessageConsole("", null);
        stream = console.newMessageStream();
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        manager.addConsoles(new IConsole[] { console });
        manager.showConsoleView(console);
    }

    /**
     * 外部のＪＶＭを起動する<br>
     * クラスパスをセットする版
     * @throws CoreException
     */
    public void runVM(String label, String[] classpath, final String mainClass,
                      final String[] vmArgs, final String[] programArgs) throws CoreException {

        // A null vmArgs or programArgs leaves that part of the configuration unset;
        // JBossStopAction relies on this by passing null VM arguments.
        final VMRunnerConfiguration vmConfig = new VMRunnerConfiguration(mainClass, classpath);

        //VM設定（VMオプション、メインクラス、プログラム引数、クラスパス）と、
        //IStreamListenerを設定して、VMを起動する
        if(vmArgs != null) {
            vmConfig.setVMArguments(vmArgs);
        }

        if(programArgs != null) {
            vmConfig.setProgramArguments(programArgs);
        }

        final String mode = ILaunchManager.RUN_MODE;
        final ILaunchConfigurationType launchType =
            DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION);
        final Launch launch =
            new Launch(launchType.newInstance(null, label), mode, null);
        final IVMRunner vmRunner =
            JavaRuntime.getDefaultVMInstall().getVMRunner(mode);
        // run starts the process and adds it to launch, which is why getProcesses can be read on
        // the next line.
        vmRunner.run(vmConfig, launch, null);

        // Index 0 is the process the runner added. The listener only receives text appended after
        // it is attached.
        launch.getProcesses()[0].getStreamsProxy().getOutputStreamMonitor().addListener(streamListener);
        launch.getProcesses()[0].getStreamsProxy().getErrorStreamMonitor().addListener(streamListener);
    }

    public void runVM(String mainClass, String jarName) throws CoreException {

        // Unlike the actions, this overload reads the home directory through Util.getValue rather
        // than getJBossHomeDir. An unset home therefore gives paths such as "\bin\run.jar" instead
        // of an exception.
        final String[] classpath = getClassPath(jarName);
        final VMRunnerConfiguration vmConfig = new VMRunnerConfiguration(mainClass, classpath);
        //VM設定（VMオプション、メインクラス、プログラム引数、クラスパス）と、
        //IStreamListenerを設定して、VMを起動する
        vmConfig.setVMArguments(new String[] { "-Xms128m", "-Xmx512m"} );
        // These three -D settings reach the main method as program arguments; they are not set on
        // the new VM itself.
        vmConfig.setProgramArguments(getProgramArgs());

        final String mode = ILaunchManager.RUN_MODE;
        final ILaunchConfigurationType launchType =
            DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION);
        final Launch launch =
            new Launch(launchType.newInstance(null, "JBoss launch"), mode, null);
        final IVMRunner vmRunner =
            JavaRuntime.getDefaultVMInstall().getVMRunner(mode);
        vmRunner.run(vmConfig, launch, null);

        launch.getProcesses()[0].getStreamsProxy().getOutputStreamMonitor().addListener(streamListener);
        launch.getProcesses()[0].getStreamsProxy().getErrorStreamMonitor().addListener(streamListener);

    }

    private static String[] getClassPath(String jarName) {
        // With home "C:\jboss", jarName "run.jar" and "\" as the separator, the second entry
        // becomes "C:\jboss\bin\run.jar".
        String jar = new StringBuffer().append(Util.getValue(PreferenceRootPage.KEY_JBOSS_HOME_DIR))
                                .append(fileSeparator).append("bin").append(fileSeparator).append(jarName).toString();
        String[] classPath = {
                JAVAC_JAR,
                jar,
        };
        for(int i = 0; i < classPath.length; i++) {
            // Each entry is printed to this process's standard output, one per line.
            System.out.println(classPath[i]);
        }
        return classPath;
    }

    private static String[] getProgramArgs() {
        String endorsedDirs = new StringBuffer().append("-Djava.endorsed.dirs=").append(Util.getValue(PreferenceRootPage.KEY_JBOSS_HOME_DIR))
                                 .append(fileSeparator).append("lib").append(fileSeparator).append("endorsed").toString();
        String[] args = {
                endorsedDirs,
                "-Dsun.rmi.dgc.client.gcInterval=3600000", "-Dsun.rmi.dgc.server.gcInterval=3600000"
        };
        return args;
    }

}
