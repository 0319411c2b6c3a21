/*
 * Starts the stub server as a child JVM once, however many sandboxes ask. It blocks until the
 * server prints its ready line and echoes everything before it. A daemon thread then keeps reading
 * the server's output. That thread stores each printed SMS code as a system property that smsCode
 * reads back.
 */
package cn.renrevan.hezuapp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

/**
 * Starts the backend's replacement (stubs/server, built into target/stub-server) on port 80 of the address the
 * hosts file gives the server's name, once per JVM, and keeps the SMS codes it prints. The hosts file stubs/hosts points the app's server names at it.
 * State is kept in system properties, as Robolectric may load this class once per sandbox.
 */
public final class StubServerRule {
    private StubServerRule() {
    }

    public static void ensureStarted() throws Exception {
        // System is loaded once for all class loaders, so this lock and the properties work across
        // Robolectric sandboxes, unlike a static field of this class.
        synchronized (System.class) {
            if (System.getProperty("stubserver.started") != null) {
                return;
            }
            // The server name is resolved here through the hosts file. The resulting address is
            // passed so the server listens on the address the app's requests will reach.
            Process p = new ProcessBuilder("java", "-cp", "target/stub-server", "stubserver.StubServer", "80",
                    InetAddress.getByName("server.example").getHostAddress())
                    .redirectErrorStream(true).start();
            // The child process is destroyed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            // Blocks until the ready line appears. Earlier output is printed so start-up errors
            // stay visible.
            while ((line = out.readLine()) != null && !line.startsWith("StubServer listening")) {
                System.out.println(line);
            }
            // A null line means the server's output ended before it reported listening.
            if (line == null) {
                throw new IllegalStateException("stub server did not start");
            }
            // The reader thread keeps draining the pipe, which stops the child from blocking on a
            // full output buffer. It also records SMS lines.
            Thread echo = new Thread(() -> {
                try {
                    for (String l; (l = out.readLine()) != null; ) {
                        if (l.startsWith("SMS to ")) {
                            // "SMS to " is 7 characters long. For the line "SMS to 13900000001:
                            // 4821", the property sms.13900000001 is set to "4821".
                            System.setProperty("sms." + l.substring(7, l.indexOf(':')), l.substring(l.indexOf(':') + 1).trim());
                        }
                        System.out.println("[server] " + l);
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread does not keep the JVM alive after the tests end.
            echo.setDaemon(true);
            echo.start();
            // The flag is set only after a successful start, so a failed start throws and a later
            // call tries again.
            System.setProperty("stubserver.started", "true");
        }
    }

    /** The last SMS code the server sent to this phone. */
    public static String smsCode(String phone) {
        // Returns null until the server has printed a code for this phone, and later codes
        // overwrite earlier ones.
        return System.getProperty("sms." + phone);
    }
}
