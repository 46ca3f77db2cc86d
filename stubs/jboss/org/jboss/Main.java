/*
 * Stand-in for the JBoss application server, which no package registry here serves. It holds only
 * what the plug-in's Start action runs: it starts, says so, and serves until a stop request comes
 * on a loopback port.
 */
package org.jboss;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Main {

    /** The loopback port on which the server takes stop requests from Shutdown. */
    public static final int PORT = 1099;

    public static void main(String[] args) throws Exception {
        setProperties(args);
        // run.jar lies in <home>/bin
        File home = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile().getParentFile();
        try (ServerSocket server = new ServerSocket(PORT, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("JBoss started: home " + home
                    + ", java.endorsed.dirs " + System.getProperty("java.endorsed.dirs"));
            while (true) {
                try (Socket socket = server.accept()) {
                    String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    if ("shutdown".equals(request)) {
                        new PrintWriter(socket.getOutputStream(), true).println("stopping");
                        break;
                    }
                }
            }
        }
        System.out.println("JBoss stopped");
        System.exit(0);
    }

    /** Sets each argument of the form -Dname=value as a system property. */
    static void setProperties(String[] args) {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (arg.startsWith("-D") && eq > 2) {
                System.setProperty(arg.substring(2, eq), arg.substring(eq + 1));
            }
        }
    }
}
