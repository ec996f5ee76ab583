/*
 * Keeps one shared XMPP connection to the server for a single account through Smack, and reports
 * its state to registered connection listeners as integer codes. login and startHeartBeat store
 * the account, build or reuse the connection in initConnection, and then connect. Smack's
 * connected callback then logs in, and the authenticated callback publishes status 0 and reports
 * success to the latest login listener. Every status goes through notifyStatusChanged, which
 * passes only real changes to the SIXmppConnectionListener list held by ListenerManager. Ping
 * failures, heartbeats and automatic reconnection keep checking the link, and logout tears down
 * listeners, ping support and the connection in a fixed order; the codes used here are -1 for none
 * or logged out, 0 for online, 1 for failed and 2 for connecting.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.filter.AIChatPacketFilter;
import com.ralreno.oncon.api.core.im.filter.ChatPacketFilter;
import com.ralreno.oncon.api.core.im.filter.From900PacketFilter;
import com.ralreno.oncon.api.core.im.filter.From901PacketFilter;
import com.ralreno.oncon.api.core.im.filter.GroupChatPacketFilter;
import com.ralreno.oncon.api.core.im.listener.AIChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.ChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.GroupChatPacketListener;
import com.ralreno.oncon.api.core.im.listener.GroupSubjectPacketListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.listener.IMLogoutListener;
import com.ralreno.oncon.api.core.im.listener.ManageMsgDealListener;
import com.ralreno.oncon.api.core.im.listener.MsgPacketListener;
import com.ralreno.oncon.api.core.im.listener.ReceiveIQPacketListener;
import com.ralreno.oncon.api.core.im.listener.SendIQPacketListener;
import com.ralreno.oncon.api.core.im.provider.ActiveProvider;
import com.ralreno.oncon.api.core.im.provider.ArrivedProvider;
import com.ralreno.oncon.api.core.im.provider.AtProvider;
import com.ralreno.oncon.api.core.im.provider.DelayInfoProvider;
import com.ralreno.oncon.api.core.im.provider.DeviceProvider;
import com.ralreno.oncon.api.core.im.provider.LastOfflineProvider;
import com.ralreno.oncon.api.core.im.provider.OfflineProvider;
import com.ralreno.oncon.api.core.im.provider.PushProvider;
import com.ralreno.oncon.api.core.im.provider.QuoteProvider;
import com.ralreno.oncon.api.util.IMDebugger;

import java.io.IOException;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.debugger.SmackDebuggerFactory;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithSubjectFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.ByteUtils;
import org.jivesoftware.smackx.iqversion.provider.VersionProvider;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.provider.MUCAdminProvider;
import org.jivesoftware.smackx.muc.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.muc.provider.MUCUserProvider;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.xdata.provider.DataFormProvider;

import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.jid.impl.JidCreate;
import unnamed.NetworkUtil;

/**
 * Lazily created singleton. All state below belongs to this one instance and is touched by caller
 * threads, by the heartbeat threads started in startHeartBeat and by Smack's callback threads.
 */
public class ConnectionManager extends BaseManager {
    private final static String TAG = "ConnectionManager";
    private static ConnectionManager instance = null;
    /**
     * Guards both the creation of the singleton and the check-and-set in notifyStatusChanged.
     */
    private static final Object lock = new Object();

    private SIXmppAccout account;
    /**
     * Listener from the latest login call. The authenticated callback reports success to whatever
     * is stored here, so a later login call takes over notification for a connection that is still
     * pending.
     */
    private IMLoginListener imLoginListener;

    /**
     * Written only by setConnectionErrorCode; nothing in this class ties it to the status value.
     */
    private int mConnectionErrorCode;
    /**
     * Null until an initConnection call gets past its checks, and null again after logout. It is
     * replaced whenever the user, password or resource differ from the current configuration.
     */
    private XMPPTCPConnection mConnection = null;
    /**
     * Runs when Smack's ping to the server fails. It is registered on each new connection and
     * removed before that connection is shut down.
     */
    private PingFailedListener pingFailedListener = new PingFailedListener() {

        @Override
        public void pingFailed() {
            mConnectionConnectWhenPingFailed();
        }
    };
    /**
     * Each listener below is paired with the filter that follows it. initListener rebuilds both
     * for every new connection, so a listener stopped with an earlier connection is never reused.
     */
    private StanzaListener mChatListener;
    private StanzaFilter mChatFilter;
    private StanzaListener mAIChatListener;
    private StanzaFilter mAIChatFilter;
    private StanzaListener mGroupChatListener;
    private StanzaFilter mGroupChatFilter;
    private StanzaListener mFrom900Listener;
    private StanzaFilter mFrom900Filter;
    private StanzaListener mFrom901Listener;
    private StanzaFilter mFrom901Filter;
    private StanzaListener mSendIQListener;
    private StanzaFilter mSendIQFilter;
    private StanzaListener mRecvIQListener;
    private StanzaFilter mRecvIQFilter;
    private StanzaListener mGroupSubjectListener;
    private StanzaFilter mGroupSubjectFilter;
    /**
     * Last code published by notifyStatusChanged. It starts at -1, the same value that logout
     * publishes.
     */
    private int mConnectionStatus = -1;
    /**
     * Error text sent with the last status change. It stays as it is when a later call repeats the
     * same status with a different text.
     */
    private String mConnectionErrorDesc = "";
    private ReconnectionListener reconnectionListener;

    /**
     * Set while login runs its connect, so a second login arriving meanwhile returns at once
     * instead of starting another connect. Every early exit clears it, and mConnectionConnect
     * clears it in its finally block.
     */
    private boolean isLogining = false;
    /**
     * Makes the provider registration and Smack's Android setup run only for the first connection
     * this instance builds.
     */
    private AtomicBoolean initSmack = new AtomicBoolean(false);

    /**
     * Double-checked creation under lock. The 10-second default fixed reconnection delay is set
     * once, with the first instance and before any connection exists, so every ReconnectionManager
     * made later starts with it.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionManager();
                    ReconnectionManager.setDefaultFixedDelay(10);
                }
            }
        }
        return instance;
    }

    private SIXmppAccout getAccount() {
        return account;
    }

    /**
     * Returns "" rather than null when there is no account or its password is empty. Callers can
     * then compare with equals and test with TextUtils.isEmpty without null checks.
     */
    private String getPassword() {
        String password = null;
        SIXmppAccout account = getAccount();
        if (account != null && !TextUtils.isEmpty(account.getPassword())) {
            password = account.getPassword();
        } else {
            password = "";
        }
        return password;
    }

    /**
     * True once getInstance has created the singleton; it says nothing about whether a connection
     * exists.
     */
    public static boolean hasInit() {
        if (instance == null) {
            return false;
        }
        return true;
    }

    /**
     * Builds a new XMPPTCPConnection for the current account and wires listeners, pings,
     * reconnection, SASL and connection callbacks onto it, but does not connect. Synchronized,
     * like logout, so building and tearing down a connection cannot interleave.
     */
    private synchronized void initConnection() {
        final String username = getUsername();
        final String password = getPassword();
        final String resouce = getResouce();
        // Without credentials there is nothing to build. For example, a null account gives "" for
        // both values, so the method returns and leaves any old connection in place.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        // The same user, password and resource mean the existing connection is kept with all its
        // listeners, so repeated login or heartbeat calls do not rebuild it.
        if (mConnection != null && mConnection.getConfiguration().getUsername().equals(username)
                && mConnection.getConfiguration().getPassword().equals(password) && mConnection.getConfiguration().getResource().equals(resouce)) {
            return;
        }

        // compareAndSet succeeds only once, so these parsers go into the process-wide
        // ProviderManager a single time, even though later calls build new connections.
        if (initSmack.compareAndSet(false, true)) {
            ProviderManager.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
            ProviderManager.addIQProvider("ping", "jabber:iq:version", new VersionProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
            ProviderManager.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
            ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
            ProviderManager.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
            ProviderManager.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_devicetype", new DeviceProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_active", new ActiveProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_arrived", new ArrivedProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_at", new AtProvider());
            ProviderManager.addExtensionProvider("push", "urn:xmpp:push", new PushProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:oncon_quote", new QuoteProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:lastoffline", new LastOfflineProvider());
            ProviderManager.addExtensionProvider("x", "jabber:x:offline", new OfflineProvider());
            // Runs Smack's Android initialization with the context inherited from BaseManager.
            AndroidSmackInitializer.initialize(mContext);
        }

        // Prepares alarm-driven server pings for the context; this connection is enrolled at the
        // end of the method.
        ServerPingWithAlarmManager.onCreate(mContext);
        // Requests such as login and ping wait up to 15000 ms for a reply before Smack reports a
        // no-response error.
        SmackConfiguration.setDefaultReplyTimeout(15000);

        XMPPTCPConnectionConfiguration config;
        try {
            // The domain, host and port are static on SIXmppAccout, so every account connects to
            // the same server. A malformed domain raises XmppStringprepException, which is
            // rethrown below.
            final DomainBareJid serviceName = JidCreate.domainBareFrom(SIXmppAccout.domain);

            // Both branches require transport security. The SSL branch differs only in supplying
            // its own TLSv1.2 context.
            if (IMConfig.USE_SSL) {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null key and trust managers make the context fall back to the platform defaults.
                sslContext.init(null, null, new SecureRandom());

                // setSendPresence(true) makes the client announce itself as available right after
                // login.
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .setCustomSSLContext(sslContext)
                        .setSendPresence(true)
                        .setServiceName(serviceName)
                        .setHost(SIXmppAccout.host)
                        .setPort(SIXmppAccout.port)
                        .setUsernameAndPassword(username, password)
                        .setResource(resouce);

                // IMDebugger is attached only when Log.level is 3 or lower.
                if (Log.level <= 3) {
                    builder
                            .enableDefaultDebugger()
                            .setDebuggerFactory(new SmackDebuggerFactory() {

                                @Override
                                public SmackDebugger create(XMPPConnection connection) throws IllegalArgumentException {
                                    return new IMDebugger(connection);
                                }
                            });
                }
                config = builder.build();
            } else {
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .setSendPresence(true)
                        .setServiceName(serviceName)
                        .setHost(SIXmppAccout.host)
                        .setPort(SIXmppAccout.port)
                        .setUsernameAndPassword(username, password)
                        .setResource(resouce);

                // The debugger rule here is the same as in the SSL branch.
                if (Log.level <= 3) {
                    builder
                            .enableDefaultDebugger()
                            .setDebuggerFactory(new SmackDebuggerFactory() {

                                @Override
                                public SmackDebugger create(XMPPConnection connection) throws IllegalArgumentException {
                                    return new IMDebugger(connection);
                                }
                            });
                }
                config = builder.build();
            }

        } catch (KeyManagementException e) {
            // Configuration failures become unchecked IllegalStateException. login catches
            // RuntimeException only to clear isLogining, and then rethrows it.
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (XmppStringprepException e) {
            throw new IllegalStateException(e);
        }

        // Tears down the previous connection. Reconnection is disabled first so the manager does
        // not revive the connection being shut down, and the ping listener is removed while
        // mConnection still points to that connection.
        if (mConnection != null) {
            setReconnectEnabled(false);
            unregisterPingFailedListener();
            mConnection.instantShutdown();
            // Only the message listeners that are MsgPacketListener instances are stopped; the two
            // IQ listeners are simply dropped.
            for (StanzaListener old : new StanzaListener[] { mChatListener, mAIChatListener, mGroupChatListener,
                    mFrom900Listener, mFrom901Listener, mGroupSubjectListener }) {
                if (old instanceof MsgPacketListener) {
                    ((MsgPacketListener) old).stop();
                }
            }
        }
        // Listeners registered on the old connection do not carry over; everything below is
        // registered again on the new one.
        mConnection = new XMPPTCPConnection(config);

        // This has to come after the assignment above, because registration looks up the
        // PingManager of mConnection.
        registerPingFailedListener();

        try {
            // Creates fresh listener and filter objects before they are added below.
            initListener();
        } catch (XmppStringprepException e) {
            throw new IllegalStateException(e);
        }
        // Asynchronous listeners are called off Smack's reader thread, and each one receives only
        // the stanzas its filter accepts. The routes are IQ results, IQ gets, chat, AI chat, group
        // chat, the From900 and From901 filters, and group chat messages that carry a subject.
        mConnection.addAsyncStanzaListener(mSendIQListener, mSendIQFilter);
        mConnection.addAsyncStanzaListener(mRecvIQListener, mRecvIQFilter);
        mConnection.addAsyncStanzaListener(mChatListener, mChatFilter);
        mConnection.addAsyncStanzaListener(mAIChatListener, mAIChatFilter);
        mConnection.addAsyncStanzaListener(mGroupChatListener, mGroupChatFilter);
        mConnection.addAsyncStanzaListener(mFrom900Listener, mFrom900Filter);
        mConnection.addAsyncStanzaListener(mFrom901Listener, mFrom901Filter);
        mConnection.addAsyncStanzaListener(mGroupSubjectListener, mGroupSubjectFilter);

        // Pings every 30 seconds. The value is set both as the default for new PingManagers and on
        // this connection's own PingManager.
        PingManager.setDefaultPingInterval(30);
        PingManager.getInstanceFor(mConnection).setPingInterval(30);
        // Reconnection is enabled only now, after the connection is fully wired, together with the
        // listener that logs countdowns and failures.
        setReconnectEnabled(true);
        ReconnectionManager.getInstanceFor(mConnection).addReconnectionListener(reconnectionListener);
        // The roster is not fetched at login.
        Roster.getInstanceFor(mConnection).setRosterLoadedAtLogin(false);
        // Registers a SASL mechanism named PLAIN with priority 410. Its initial response is a NUL,
        // the authentication id, a NUL and then the password, with nothing before the first NUL.
        // newInstance hands back this same object.
        SASLAuthentication.registerSASLMechanism(new SASLMechanism() {

            @Override
            protected byte[] getAuthenticationText() throws SmackException {
                return ByteUtils.concact(
                        SASLMechanism.toBytes('\0' + authenticationId),
                        SASLMechanism.toBytes('\0' + password));
            }

            @Override
            protected void authenticateInternal(CallbackHandler cbh) throws SmackException {
            }

            @Override
            public void checkIfSuccessfulOrThrow() throws SmackException {
            }

            @Override
            public String getName() {
                return "PLAIN";
            }

            @Override
            public int getPriority() {
                return 410;
            }

            @Override
            protected SASLMechanism newInstance() {
                return this;
            }
        });
        // These callbacks drive the login sequence: connected resets the chat managers and logs
        // in, and authenticated reports status 0 and success.
        mConnection.addConnectionListener(new ConnectionListener() {

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                Log.debug("xmppconnection authenticated");
                // Status 0 is published before the login listener hears of success, so status
                // listeners see the online state no later than login callers do.
                notifyStatusChanged(0);
                loginoutSuccess(imLoginListener);
            }

            @Override
            public void connected(final XMPPConnection connection) {
                try {
                    Log.debug("xmppconnection connected");
                    // Clears chat state left from the prior session and binds SIChatManager to
                    // this connection's chat and multi-user chat managers before login, so they
                    // are ready once authentication completes.
                    SIChatManager.getInstance().clear();
                    SIChatManager.getInstance().setChatManager(ChatManager.getInstanceFor(mConnection));
                    SIChatManager.getInstance().setMultiChatManager(MultiUserChatManager.getInstanceFor(mConnection));
                    Log.debug("mConnection.ConnectionListener.connected(), call mConnectionLogin()");
                    // Login runs on Smack's callback thread. Any throwable from this block is
                    // logged, so it does not propagate into Smack.
                    mConnectionLogin();
                } catch (Throwable e) {
                    Log.warn(e.getMessage());
                }
            }

            @Override
            public void connectionClosed() {
                Log.debug("xmppconnection connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                // Three known abort messages are logged only as warnings: a stream end without a
                // closing element, an SSL system-call abort and a socket abort. Every other error
                // is logged with its stack trace, and either way status becomes 1 with the
                // exception's message.
                if ((e instanceof SmackException && !TextUtils.isEmpty(e.getMessage()) && (e.getMessage().indexOf(
                        "Parser got END_DOCUMENT event. This could happen e.g. if the server closed the connection without sending a closing stream element") > -1))
                        || (e instanceof SSLException && !TextUtils.isEmpty(e.getMessage()) && (e.getMessage().indexOf(
                                "I/O error during system call, Software caused connection abort") > -1))
                        || (e instanceof SocketException && !TextUtils.isEmpty(e.getMessage()) && (e.getMessage().indexOf(
                                "Software caused connection abort") > -1))) {
                    Log.warn("xmppconnection connectionClosedOnError:" + e.getMessage());
                    notifyStatusChanged(1, e.getMessage());
                } else {
                    Log.error("xmppconnection connectionClosedOnError", e);
                    notifyStatusChanged(1, e == null ? "" : e.getMessage());
                }
            }

        });

        ServerPingWithAlarmManager.getInstanceFor(mConnection).setEnabled(true);
    }

    /**
     * Creates a new filter and listener for each stanza route, plus the reconnection listener. The
     * 900 and 901 routes each get their own ManageMsgDealListener object. XmppStringprepException
     * from building a filter is rethrown by initConnection as IllegalStateException.
     */
    private void initListener() throws XmppStringprepException {
        mChatFilter = new ChatPacketFilter();
        mChatListener = new ChatPacketListener();
        mAIChatFilter = new AIChatPacketFilter();
        mAIChatListener = new AIChatPacketListener();
        mGroupChatFilter = new GroupChatPacketFilter();
        mGroupChatListener = new GroupChatPacketListener();
        mFrom900Filter = new From900PacketFilter();
        mFrom900Listener = new ManageMsgDealListener();
        mFrom901Filter = new From901PacketFilter();
        mFrom901Listener = new ManageMsgDealListener();
        // IQ results go to SendIQPacketListener and IQ gets go to ReceiveIQPacketListener; IQ sets
        // and IQ errors match neither filter.
        mSendIQFilter = IQTypeFilter.RESULT;
        mSendIQListener = new SendIQPacketListener();
        mRecvIQFilter = IQTypeFilter.GET;
        mRecvIQListener = new ReceiveIQPacketListener();
        // Accepts only messages of type groupchat that also carry a subject.
        mGroupSubjectFilter = new AndFilter(MessageTypeFilter.GROUPCHAT, MessageWithSubjectFilter.INSTANCE);
        mGroupSubjectListener = new GroupSubjectPacketListener();

        // Only logs; the reconnecting itself is done by Smack's ReconnectionManager.
        reconnectionListener = new ReconnectionListener() {

            @Override
            public void reconnectingIn(int remainingSeconds) {
                Log.debug("reconnectingIn.remainingSeconds:" + remainingSeconds);
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.error("reconnectionFailed:", e);
            }
        };
    }

    /**
     * Both outcome helpers first clear the pending sending messages in IMDataDB and then call the
     * listener, if one was given. The error text passed here is always empty.
     */
    private void loginoutError(IMLoginoutListener imOperateListener, IMLoginoutListener.ERRORCODE errorcode) {
        IMDataDB.getInstance().clearSendingMsg();
        if (imOperateListener != null) {
            imOperateListener.onError(errorcode, "");
        }
    }

    /**
     * Used for login success, from the authenticated callback and the already-online paths, and
     * for logout success.
     */
    private void loginoutSuccess(IMLoginoutListener imOperateListener) {
        IMDataDB.getInstance().clearSendingMsg();
        if (imOperateListener != null) {
            imOperateListener.onSuccess();
        }
    }

    /**
     * Connects synchronously after publishing status 2. On success, Smack's connected callback
     * performs the login, so this method does not call login itself. isLogining is cleared in
     * finally whatever happens.
     */
    private void mConnectionConnect() {
        try {
            notifyStatusChanged(2);
            // The result of this call is not used.
            TextUtils.isEmpty(account.params);
            mConnection.connect();
        } catch (SmackException.AlreadyConnectedException e) {
            // Already connected means only the login step is missing, so it is done directly.
            Log.debug("mConnectionConnect(), call mConnectionLogin()");
            mConnectionLogin();
            Log.debug(e.getMessage());
        } catch (SmackException.AlreadyLoggedInException e) {
            // Already logged in counts as online.
            notifyStatusChanged(0);
            Log.debug(e.getMessage());
        } catch (SmackException.NoResponseException e) {
            // The catch order matters: the SmackException subclasses must come before
            // SmackException, which must come before Exception. Each failure publishes status 1
            // with its message; for example, a connection exception is published as status 1 with
            // that exception's text.
            notifyStatusChanged(1, e.getMessage());
            Log.error("login:" + e.getMessage(), e);
        } catch (SmackException.ConnectionException e) {
            notifyStatusChanged(1, e.getMessage());
        } catch (XMPPException e) {
            notifyStatusChanged(1, e.getMessage());
            Log.error("login:" + e.getMessage(), e);
        } catch (SmackException e) {
            notifyStatusChanged(1, e.getMessage());
            Log.error("login:" + e.getMessage(), e);
        } catch (IOException e) {
            notifyStatusChanged(1, e.getMessage());
            Log.error("login:" + e.getMessage(), e);
        } catch (InterruptedException e) {
            notifyStatusChanged(1, e.getMessage());
            Log.error("login:" + e.getMessage(), e);
            // Restores the interrupt flag after reporting, so the calling thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            notifyStatusChanged(1, e.getMessage());
            Log.exception(e);
        } finally {
            isLogining = false;
        }

    }

    /**
     * Authenticates on an already open connection, and success arrives through the authenticated
     * callback rather than here. Failures publish status 1 with their message but never reach the
     * login listener.
     */
    private void mConnectionLogin() {
        try {
            mConnection.login();
        } catch (SmackException.AlreadyLoggedInException e) {
            notifyStatusChanged(0);
            Log.debug(e.getMessage());
        } catch (XMPPException e) {
            notifyStatusChanged(1, e.getMessage());
            Log.exception(e);
        } catch (SmackException e) {
            notifyStatusChanged(1, e.getMessage());
            Log.exception(e);
        } catch (IOException e) {
            notifyStatusChanged(1, e.getMessage());
            Log.exception(e);
        } catch (Exception e) {
            notifyStatusChanged(1, e.getMessage());
            Log.exception(e);
        }
    }

    /**
     * Does nothing when there is no connection.
     */
    private void registerPingFailedListener() {
        if (pingFailedListener != null && mConnection != null) {
            PingManager.getInstanceFor(mConnection).registerPingFailedListener(pingFailedListener);
        }
    }

    private void setAccount(SIXmppAccout account) {
        this.account = account;
    }

    /**
     * Copies the listener list first, so listeners that register or unregister during a callback
     * do not disturb the loop. Each call is wrapped on its own, so one throwing listener does not
     * stop the rest.
     */
    private void setConnStatus(int connectionStatus, String error) {
        ArrayList<SIXmppConnectionListener> listeners = ListenerManager.getInstance().getmConnectionListeners();
        if (listeners != null) {
            try {
                ArrayList<SIXmppConnectionListener> templ = new ArrayList<SIXmppConnectionListener>();
                templ.addAll(listeners);

                Iterator<SIXmppConnectionListener> it = templ.iterator();
                while (it.hasNext()) {
                    SIXmppConnectionListener listener = it.next();
                    if (listener != null) {
                        try {
                            listener.loginStatusChanged(connectionStatus, error);
                        } catch (Exception e) {
                            Log.exception(e);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Heartbeat body, run on its own thread. With checkConnection it pings at once; otherwise it
     * optionally checks the network and pings only if needed. In both modes, a connection that is
     * not both connected and authenticated leads to a new connect attempt.
     */
    private void startHeartBeatI(boolean checknet, boolean checkConnection) {
        if (checkConnection) {
            boolean ping = false;
            if (mConnection.isConnected() && mConnection.isAuthenticated()) {
                // Status 0 is published before the ping and is replaced by status 1 "ping_failed"
                // if the ping does not succeed. For example, a ping that times out after 3000 ms
                // leaves ping false, so listeners see 0 and then 1.
                notifyStatusChanged(0);
                try {
                    StringBuffer sb = new StringBuffer("startHeartBeat() pingImme 1, call pingMyServer()");
                    try {
                        // The true argument asks PingManager to notify ping-failed listeners when
                        // the ping fails, and pingFailedListener is one of them.
                        ping = PingManager.getInstanceFor(mConnection).pingMyServer(true, 3000);
                        sb.append(" res[" + ping + "]");
                    } catch (SmackException.NotConnectedException e) {
                        // If the connection dropped between the check and the ping, this connects
                        // again. ping stays false, so status 1 "ping_failed" is still published
                        // after the attempt.
                        Log.warn("startHeartBeat.pingImme 1." + e.getMessage() + ", call mConnectionConnect()");
                        mConnectionConnect();
                    } catch (Throwable e) {
                        Log.exception(e);
                    }
                    if (!ping) {
                        notifyStatusChanged(1, "ping_failed");
                    }
                    Log.debug(sb.toString());
                } catch (Exception e) {
                    Log.exception(e);
                }
            } else {
                // Reinitializes ThirdIMCore for the stored account's user before connecting.
                ThirdIMCore.init(mContext, account.getUsername());
                Log.debug("startHeartBeat() pingImme 2, call mConnectionConnect()");
                mConnectionConnect();
            }
        } else {
            NetworkUtil networkUtil = new NetworkUtil(mContext);
            // Without checknet, the network is assumed to be up.
            boolean hasAnyConnection = true;
            if (checknet) {
                hasAnyConnection = networkUtil.hasConnectedNetwork();
            }
            final boolean canPing = hasAnyConnection;
            if (canPing) {
                if (mConnection.isConnected() && mConnection.isAuthenticated()) {
                    notifyStatusChanged(0);
                    Log.debug("startHeartBeat() canPing 1, call pingServerIfNecessary()");
                    // Smack pings here only when nothing has been received from the server within
                    // the ping interval.
                    PingManager.getInstanceFor(mConnection).pingServerIfNecessary();
                } else {
                    ThirdIMCore.init(mContext, account.getUsername());
                    Log.debug("startHeartBeat() canPing 2, call mConnectionConnect()");
                    mConnectionConnect();
                }
            } else {
                // With no network, nothing happens apart from this log line.
                Log.debug("cantPing 1");
            }
        }
    }

    /**
     * Counterpart of registerPingFailedListener. It is called before a connection is shut down.
     */
    private void unregisterPingFailedListener() {
        if (pingFailedListener != null && mConnection != null) {
            PingManager.getInstanceFor(mConnection).unregisterPingFailedListener(pingFailedListener);
        }
    }

    /**
     * Returns null before the first connection is built and after logout.
     */
    public XMPPConnection getConnection() {
        return mConnection;
    }

    public int getConnectionErrorCode() {
        return mConnectionErrorCode;
    }

    public String getConnectionErrorDesc() {
        return mConnectionErrorDesc;
    }

    /**
     * Returns the last value published through notifyStatusChanged.
     */
    public int getConnectionStatus() {
        return mConnectionStatus;
    }

    /**
     * 获取群昵称
     * */
    public String getIMNameInGroup() {
        String nameInGroup;
        SIXmppAccout account = getAccount();
        if (account != null && !TextUtils.isEmpty(account.getIMNameInGroup())) {
            nameInGroup = account.getIMNameInGroup();
        } else {
            nameInGroup = "";
        }
        return nameInGroup;
    }

    /**
     * The resource placed in the connection configuration, or "" when unset. initConnection
     * compares it, so a changed resource leads to a new connection.
     */
    public String getResouce() {
        String resouce;
        SIXmppAccout account = getAccount();
        if (account != null && !TextUtils.isEmpty(account.getResouce())) {
            resouce = account.getResouce();
        } else {
            resouce = "";
        }
        return resouce;
    }

    /**
     * Returns "" when there is no account or its username is empty, which makes initConnection
     * return early.
     */
    public String getUsername() {
        String username;
        SIXmppAccout account = getAccount();
        if (account != null && !TextUtils.isEmpty(account.getUsername())) {
            username = account.getUsername();
        } else {
            username = "";
        }
        return username;
    }

    /**
     * Reads the conflict flag from the private "oncon_im" preferences, defaulting to false when it
     * was never written.
     */
    public boolean isConflict() {
        SharedPreferences preferences = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
        return preferences.getBoolean("oncon_im_isconflict", false);
    }

    /**
     * Being connected alone is not enough; an open socket that has not yet logged in gives false.
     */
    public boolean isConnected() {
        boolean isConnected = false;
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
            isConnected = true;
        }
        return isConnected;
    }

    /**
     * Each network query makes a new NetworkUtil for the context.
     */
    public boolean isMobileOn() {
        NetworkUtil networkUtil = new NetworkUtil(mContext);
        return networkUtil.isMobileConnected();
    }

    public boolean isPhoneIdle() {
        NetworkUtil networkUtil = new NetworkUtil(mContext);
        return networkUtil.isCallIdle();
    }

    public boolean isWifiOn() {
        NetworkUtil networkUtil = new NetworkUtil(mContext);
        return networkUtil.isWifiConnected();
    }

    /**
     * Entry point for signing in. It validates the host and account and reports success at once
     * when already online. Otherwise it builds the connection if needed and connects on the
     * calling thread, and success arrives later through the authenticated callback to
     * imLoginListener.
     */
    public void login(SIXmppAccout account, IMLoginListener imLoginListener) {
        this.imLoginListener = imLoginListener;
        // The host is checked before setAccount, so a missing host leaves the previous account in
        // place.
        if (TextUtils.isEmpty(SIXmppAccout.host)) {
            notifyStatusChanged(1);
            isLogining = false;
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.HOST_MISSINFO);
            return;
        }
        setAccount(account);
        if (account != null) {
            ThirdIMCore.init(mContext, account.getUsername());
        }
        // A login is already running. The new listener is now the one the authenticated callback
        // will notify, and it hears of success right away only if already online.
        if (isLogining) {
            if (isConnected()) {
                loginoutSuccess(imLoginListener);
            }
            return;
        }
        isLogining = true;
        // The error listener receives ACCOUNT_MISSINFO, although the given account has already
        // been stored by setAccount above.
        if (account == null || TextUtils.isEmpty(account.getUsername()) || TextUtils.isEmpty(account.getPassword())) {
            notifyStatusChanged(1);
            isLogining = false;
            loginoutError(imLoginListener, IMLoginoutListener.ERRORCODE.ACCOUNT_MISSINFO);
            return;
        }

        if (isConnected()) {
            notifyStatusChanged(0);
            loginoutSuccess(imLoginListener);
            isLogining = false;
            return;
        }
        try {
            // isLogining is cleared before the exception is rethrown, so later logins are not
            // blocked.
            initConnection();
        } catch (RuntimeException e) {
            isLogining = false;
            throw e;
        }
        Log.debug("login() call mConnectionConnect()");
        mConnectionConnect();
    }

    /**
     * Teardown order: stop reconnection and alarm pings, remove the ping and stanza listeners and
     * stop the message listeners, then close. deleAccount also closes IMDataDB and forgets the
     * account. Status -1 with empty text is published last, even after an error.
     */
    public synchronized void logout(boolean deleAccount, IMLogoutListener imOperateListener) {
        try {
            if (mConnection != null) {
                setReconnectEnabled(false);
                try {
                    ServerPingWithAlarmManager.onDestroy();
                } catch (Throwable e) {
                    Log.exception(e);
                }
                unregisterPingFailedListener();
                if (mSendIQListener != null)
                    mConnection.removeAsyncStanzaListener(mSendIQListener);
                if (mRecvIQListener != null)
                    mConnection.removeAsyncStanzaListener(mRecvIQListener);
                if (mChatListener != null) {
                    mConnection.removeAsyncStanzaListener(mChatListener);
                    ((ChatPacketListener) mChatListener).stop();
                }
                if (mAIChatListener != null) {
                    mConnection.removeAsyncStanzaListener(mAIChatListener);
                    ((MsgPacketListener) mAIChatListener).stop();
                }
                if (mGroupChatListener != null) {
                    mConnection.removeAsyncStanzaListener(mGroupChatListener);
                    ((GroupChatPacketListener) mGroupChatListener).stop();
                }
                if (mFrom900Listener != null) {
                    mConnection.removeAsyncStanzaListener(mFrom900Listener);
                    ((ManageMsgDealListener) mFrom900Listener).stop();
                }
                if (mFrom901Listener != null) {
                    mConnection.removeAsyncStanzaListener(mFrom901Listener);
                    ((ManageMsgDealListener) mFrom901Listener).stop();
                }
                if (mGroupSubjectListener != null) {
                    mConnection.removeAsyncStanzaListener(mGroupSubjectListener);
                    ((GroupSubjectPacketListener) mGroupSubjectListener).stop();
                }
                if (reconnectionListener != null) {
                    ReconnectionManager.getInstanceFor(mConnection).removeReconnectionListener(reconnectionListener);
                }
                // A graceful disconnect is attempted only while connected and with a network up.
                // instantShutdown then closes the connection in every case without waiting.
                if (mConnection.isConnected() && NetworkUtil.isNetworkConnected(mContext)) {
                    mConnection.disconnect();
                }
                mConnection.instantShutdown();
            }
            // With the field cleared, the next login or heartbeat builds a new connection, because
            // initConnection reuses only a non-null one.
            mConnection = null;
            SIChatManager.getInstance().clear();
            loginoutSuccess(imOperateListener);
        } catch (Exception e) {
            Log.exception(e);
            loginoutError(imOperateListener, IMLoginoutListener.ERRORCODE.ERROR);
        } finally {
            try {
                // Runs after both the success path and the error path.
                Log.info(TAG, "logout " + deleAccount);
                if (deleAccount) {
                    IMDataDB.getInstance().close();
                    setAccount(null);
                }
            } catch (Throwable e) {
                Log.exception(e);
            }
        }
        notifyStatusChanged(-1, "");
    }

    /**
     * Called by the ping failure listener. It publishes status 1 "ping_failed" only while Smack
     * still reports the connection as connected and authenticated, and it does not reconnect by
     * itself.
     */
    public void mConnectionConnectWhenPingFailed() {
        try {
            StringBuffer sb = new StringBuffer(new StringBuilder(
                    "ConnectionManager.mConnectionConnectWhenPingFailed.,").append(mConnection == null ? "mConnection is null" : ("mConnection["
                    + mConnection.isConnected() + "," + mConnection.isAuthenticated() + "]")).toString());
            if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
                notifyStatusChanged(1, "ping_failed");
            }
            Log.debug(sb.toString());
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Shorthand for a status change with empty error text.
     */
    public void notifyStatusChanged(int connectionStatus) {
        notifyStatusChanged(connectionStatus, "");
    }

    public void reLogin() {
    }

    /**
     * Drops the stanza without notice when not online. A NotConnectedException during the send
     * publishes status 1 with its message.
     */
    public void sendPacket(Stanza packet) {
        if (!isConnected()) {
            return;
        }
        try {
            mConnection.sendStanza(packet);
        } catch (SmackException.NotConnectedException e) {
            Log.exception(e);
            notifyStatusChanged(1, e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * commit writes the flag before returning, so a following isConflict call reads the new value.
     */
    public void setConflict(boolean conflict) {
        SharedPreferences preferences = mContext.getSharedPreferences("oncon_im", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("oncon_im_isconflict", conflict);
        editor.commit();
    }

    public void setConnectionErrorCode(int code) {
        mConnectionErrorCode = code;
    }

    /**
     * Does nothing without a connection. Errors from Smack are logged, not thrown, so teardown
     * code can call it without checks.
     */
    public void setReconnectEnabled(boolean enabled) {
        if (mConnection == null) {
            return;
        }
        try {
            if (enabled) {
                ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
            } else {
                ReconnectionManager.getInstanceFor(mConnection).disableAutomaticReconnection();
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Public heartbeat entry; invalid input only logs. If no account is stored, the user or
     * password differ, or no connection exists, it stores the given account and builds a
     * connection on the caller's thread. The ping or connect work then runs on a new thread for
     * each call, so a blocking connect or a 3-second ping stays off the caller.
     */
    public void startHeartBeat(SIXmppAccout account, final boolean checknet, final boolean checkConnection) {
        if (account == null || TextUtils.isEmpty(SIXmppAccout.host) || TextUtils.isEmpty(account.getUsername())
                || TextUtils.isEmpty(account.getPassword())) {
            Log.debug("startHeartBeat:" + account);
            return;
        }
        if (getAccount() == null || !account.getUsername().equals(getUsername()) || !account.getPassword().equals(getPassword()) || mConnection == null) {
            Log.debug("startHeartBeat:" + getAccount());
            setAccount(account);
            initConnection();
        }
        new Thread() {
            public void run() {
                try {
                    startHeartBeatI(checknet, checkConnection);
                } catch (Throwable e) {
                    Log.exception(e);
                }
            }
        }.start();
    }

    /**
     * Publishes only real changes. The unlocked check skips the lock for repeats, and the locked
     * check stops two threads from publishing the same change. For example, 1 "ping_failed"
     * followed by 1 "timeout" notifies once and keeps the description "ping_failed", while 1
     * followed by 0 notifies twice; listeners are called while the lock is held.
     */
    public void notifyStatusChanged(int connectionStatus, String error) {
        if (mConnectionStatus != connectionStatus) {
            synchronized (lock) {
                if (mConnectionStatus != connectionStatus) {
                    mConnectionStatus = connectionStatus;
                    mConnectionErrorDesc = error;
                    setConnStatus(connectionStatus, error);
                }
            }
        }
    }
}
