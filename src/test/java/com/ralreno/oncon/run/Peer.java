/*
 * Acts as a second app user against the local servers. The constructor logs in through the gateway
 * and then opens an XMPP connection with the token it gets back. Its listener puts every incoming
 * chat message into a queue, which await reads in order. request and post send JSON bodies to the
 * gateway's named endpoints, and close ends the XMPP connection.
 */
package com.ralreno.oncon.run;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

/** Another user, as that user's app talks to the servers: the gateway login, requests with its session, and XMPP. */
public class Peer implements AutoCloseable {
    public final String user;
    private final String session;
    private final XMPPTCPConnection xmpp;
    /**
     * Filled on Smack's listener thread and drained by await on the test thread, hence a blocking
     * queue.
     */
    private final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
    /**
     * Messages that await read but that matched no predicate so far, kept in arrival order for
     * later awaits.
     */
    private final List<Message> skipped = new ArrayList<>();

    public Peer(String user, String password) throws Exception {
        this.user = user;
        // The login answer carries both the sessionId that later gateway bodies need and the
        // sessionToken that serves as the XMPP password.
        JSONObject login = post("m1_contact_login", new JSONObject().put("username", user).put("password", password));
        session = login.getString("sessionId");
        xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("im.corp.example").setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
                .setUsernameAndPassword(user, login.getString("sessionToken")).setResource("phone").build());
        // The listener is added before login, so messages arriving right after login are queued
        // too; the filter makes the cast hold.
        xmpp.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), stanza -> stanza instanceof Message);
        Roster.getInstanceFor(xmpp).setRosterLoadedAtLogin(false);
        xmpp.connect().login();
    }

    public void chat(String to, String text) throws Exception {
        Message message = new Message(JidCreate.entityBareFrom(to + "@im.corp.example"), text);
        message.setType(Message.Type.chat);
        xmpp.sendStanza(message);
    }

    public JSONObject request(String name, Object... keysAndValues) throws Exception {
        JSONObject body = new JSONObject().put("sessionid", session);
        // The arguments alternate key and value, so request("x", "a", 1) sends {"sessionid": …,
        // "a": 1}; an odd count throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return post(name, body);
    }

    /** A message that matches, among those not yet awaited (two notices may come in either order), waiting up to 60 s. */
    public Message await(Predicate<Message> wanted) throws InterruptedException {
        // One deadline for the whole call: each poll waits only the time left.
        long end = System.currentTimeMillis() + 60000;
        for (Message m : skipped) {
            if (wanted.test(m)) {
                // Returning right after the removal keeps the loop from going on over a changed
                // list.
                skipped.remove(m);
                return m;
            }
        }
        for (Message m; (m = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (wanted.test(m)) {
                return m;
            }
            skipped.add(m);
        }
        throw new AssertionError(user + " got no such message");
    }

    @Override
    public void close() {
        xmpp.disconnect();
    }

    /** A request to the gateway as an app sends it, with the session (if any) in its body. */
    public static JSONObject post(String name, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(
                "https://jk.corp.example/im-service/gateway/" + name + "/v1.0").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A non-2xx status makes getInputStream throw an IOException instead of returning a body.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
