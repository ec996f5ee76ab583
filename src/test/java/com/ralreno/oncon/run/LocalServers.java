package com.ralreno.oncon.run;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The app's servers on this machine for a test or a start: the gateway stand-in (stubs/server) and prosody
 * (stubs/prosody), with their state in RUN (-Drun.dir, default target/local-servers). The certificate they
 * present is made here on first use (openssl, keytool); the JVM trusts it and finds the servers by the
 * trustStore and hosts file that surefire's argLine names. Servers that already answer (another run in the
 * same RUN holds them) are used as they are and left running; those started here stop when the JVM ends.
 * Needs python3, openssl, keytool and prosody (.ci/run installs it).
 */
public final class LocalServers {
    public static final File RUN = new File(System.getProperty("run.dir", "target/local-servers")).getAbsoluteFile();
    public static final String NAMES = "jk.corp.example,im.corp.example,conference.im.corp.example,payapi.corp.example,"
            + "pay.corp.example,log.corp.example,check.server.example,sso.app.example,cloudsip.corp.example";
    private static final List<Process> started = new ArrayList<>();
    private static boolean up;

    private LocalServers() {
    }

    /** Makes the certificates before the first test of the run, so that the JVM's trust store exists when TLS starts. */
    public static class Certificates extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            makeCertificates();
        }
    }

    /** Starts the servers for a test: the gateway also loads the tests' own control handlers (src/test/resources). */
    public static void start(boolean fresh) throws Exception {
        start(fresh, true);
    }

    /**
     * Starts the gateway (with a fresh store if asked and it is started here) and prosody (with a fresh store, without
     * the messages it kept for offline users), and waits for their ports.
     * With testControls the gateway also loads the handlers that only tests use (e.g. one giving a user a wallet).
     */
    public static synchronized void start(boolean fresh, boolean testControls) throws Exception {
        if (up) {
            return;
        }
        makeCertificates();
        // the gateway's control port answers: another run in this RUN holds both servers
        if (!listening(8980)) {
            List<String> gateway = new ArrayList<>(List.of("python3", "stubs/server/gateway.py", "--run", RUN.getPath()));
            if (fresh) {
                gateway.add("--fresh");
            }
            if (testControls) {
                gateway.addAll(List.of("--handlers", "src/test/resources/local-servers/handlers"));
            }
            start(new File(RUN, "gateway.out"), gateway.toArray(new String[0]));
            await(8980);
            if (fresh) {
                // the messages prosody keeps for users who were offline in an earlier run go with the store
                com.ralreno.core.util.AppDataHelper.deleteRecursively(new File(RUN, "prosody/data"));
            }
            start(new File(RUN, "prosody.out"), "bash", "stubs/prosody/run.sh", RUN.getPath());
            await(5222);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(LocalServers::stop));
        up = true;
    }

    /** Stops the servers started here (and what they started). */
    public static synchronized void stop() {
        for (Process process : started) {
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
        }
        started.clear();
        up = false;
    }

    /** The gateway's store as it is now (its control port's /internal/state). */
    public static JSONObject state() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8980/internal/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Puts a record into the gateway's store (kind, key: value) as only a test does, e.g. a user's wallet. */
    public static void put(String kind, String key, Object value) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8980/internal/store").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("kind", kind).put("key", key).put("value", value).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        http.getInputStream().readAllBytes();
    }

    public static synchronized void makeCertificates() throws Exception {
        File certs = new File(RUN, "certs");
        if (new File(certs, "truststore.p12").exists()) {
            return;
        }
        certs.mkdirs();
        String san = "subjectAltName=DNS:" + NAMES.replace(",", ",DNS:");
        run(certs, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj",
                "/CN=jk.corp.example", "-addext", san, "-keyout", "server.key", "-out", "server.crt");
        run(certs, "keytool", "-importcert", "-noprompt", "-alias", "local-servers", "-file", "server.crt",
                "-keystore", "truststore.tmp", "-storetype", "PKCS12", "-storepass", "changeit");
        if (!new File(certs, "truststore.tmp").renameTo(new File(certs, "truststore.p12"))) {
            throw new IllegalStateException("no trust store in " + certs);
        }
    }

    private static void run(File dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "make.log")).start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed, see " + new File(dir, "make.log"));
        }
    }

    private static void start(File log, String... command) throws Exception {
        RUN.mkdirs();
        started.add(new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start());
    }

    private static void await(int port) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (listening(port)) {
                return;
            }
            for (Process process : started) {
                if (!process.isAlive()) {
                    throw new IllegalStateException(process.info().commandLine().orElse("") + " ended, see " + RUN);
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("nothing answers on port " + port + ", see " + RUN);
    }

    public static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
