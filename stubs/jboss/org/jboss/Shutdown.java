/*
 * Stand-in for the shutdown client of the JBoss application server, which no package registry
 * here serves. It holds only what the plug-in's Stop action runs: it asks the stand-in server
 * (Main) on its loopback port to stop.
 */
package org.jboss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class Shutdown {

    public static void main(String[] args) {
        Main.setProperties(args);
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Main.PORT)) {
            new PrintWriter(socket.getOutputStream(), true).println("shutdown");
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            System.out.println("Shutdown requested, server answered: " + answer);
        } catch (IOException e) {
            System.err.println("Shutdown failed, no server on port " + Main.PORT + ": " + e);
            System.exit(1);
        }
    }
}
