// Stand-in for the linphone SDK's org.linphone.core.Core: keeps accounts, calls and listeners and plays the SIP network
// plainly, with no transport and no media: a registration ends Ok, an outgoing call rings, and the far phone answers,
// declines, is busy, hangs up or calls in when the run tells it through FarEnd; a call to a conference room is answered
// by the server's bridge. Network events reach the listeners from iterate().
package org.linphone.core;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    /** The started core, which FarEnd plays the network for. */
    static volatile Core started;
    private final LoggingService log;
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private ProxyConfig defaultProxyConfig;
    private boolean isStarted;
    private boolean networkReachable = true;
    private boolean micEnabled = true;
    private String videoDevice;
    private Object videoWindow;
    private Object previewWindow;

    Core(LoggingService log) {
        this.log = log;
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public void start() {
        this.isStarted = true;
        started = this;
        log.write("liblinphone", LogLevel.Message, "Core started");
        refreshRegisters();
    }

    public void stop() {
        isStarted = false;
        if (started == this) {
            started = null;
        }
        terminateAllCalls();
        pending.clear();
        log.write("liblinphone", LogLevel.Message, "Core stopped");
    }

    /** Runs the work that came from the network: registration replies, the far phone's answers and calls. */
    public void iterate() {
        Runnable r;
        while ((r = pending.poll()) != null) {
            r.run();
        }
    }

    public void enterBackground() {
    }

    public void enterForeground() {
    }

    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    public void enableKeepAlive(boolean enabled) {
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    public void addProxyConfig(ProxyConfig cfg) {
        proxyConfigs.add(cfg);
        register(cfg);
    }

    public void clearProxyConfig() {
        for (ProxyConfig cfg : proxyConfigs) {
            setRegistrationState(cfg, RegistrationState.Cleared, "Unregistered");
        }
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void refreshRegisters() {
        for (ProxyConfig cfg : proxyConfigs) {
            register(cfg);
        }
    }

    private void register(final ProxyConfig cfg) {
        if (!isStarted || !cfg.registerEnabled()) {
            return;
        }
        if (!networkReachable) {
            setRegistrationState(cfg, RegistrationState.Failed, "Network unreachable");
            return;
        }
        setRegistrationState(cfg, RegistrationState.Progress, "Registration in progress");
        pending.add(() -> {
            if (proxyConfigs.contains(cfg)) {
                setRegistrationState(cfg, RegistrationState.Ok, "Registration successful");
            }
        });
    }

    private void setRegistrationState(ProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        log.write("liblinphone", LogLevel.Message, "Registration of " + cfg.getIdentityAddress() + ": " + state + " (" + message + ")");
        for (CoreListenerStub l : listeners) {
            l.onRegistrationStateChanged(this, cfg, state, message);
        }
    }

    /** Completes a user name or number with the default account's domain. */
    public Address interpretUrl(String url) {
        Address address = Address.parse(url);
        if (address == null || address.getDomain() != null || defaultProxyConfig == null
                || defaultProxyConfig.getIdentityAddress() == null) {
            return address;
        }
        return new Address(address.getUsername(), defaultProxyConfig.getIdentityAddress().getDomain());
    }

    public CallParams createCallParams(Call call) {
        return call == null ? new CallParams() : call.getParams();
    }

    public Call inviteAddressWithParams(Address address, CallParams params) {
        Address local = defaultProxyConfig == null ? null : defaultProxyConfig.getIdentityAddress();
        final Call call = new Call(this, Call.Dir.Outgoing, local, address, params);
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        pending.add(() -> {
            if (calls.contains(call)) {
                call.setState(Call.State.OutgoingProgress, "Call in progress");
            }
            if (calls.contains(call)) {
                call.setState(Call.State.OutgoingRinging, "Remote ringing");
            }
            if (calls.contains(call) && isConferenceRoom(address)) {
                call.setRemoteParams(call.getParams());
                call.setState(Call.State.Connected, "Connected");
                call.setState(Call.State.StreamsRunning, "Streams running");
            }
        });
        return call;
    }

    /** A room of the SIP server's conference bridge ("2*ROOM", "3*ROOM"): the bridge answers at once. */
    private static boolean isConferenceRoom(Address address) {
        String user = address.getUsername();
        return user != null && (user.startsWith("2*") || user.startsWith("3*"));
    }

    /** Tells the far phone's step to the listeners with the next iterate(), after what the network sent before it. */
    void fromNetwork(Runnable step) {
        pending.add(step);
    }

    /** The outgoing call that is still ringing at the far phone, or null. */
    Call ringingOutgoingCall() {
        for (Call c : calls) {
            Call.State s = c.getState();
            if (s == Call.State.OutgoingInit || s == Call.State.OutgoingProgress || s == Call.State.OutgoingRinging
                    || s == Call.State.OutgoingEarlyMedia) {
                return c;
            }
        }
        return null;
    }

    /** A call from the given number to the registered account, offering video or not. */
    Call receiveCall(String number, boolean video) {
        if (defaultProxyConfig == null || defaultProxyConfig.getState() != RegistrationState.Ok) {
            throw new IllegalStateException("no registered account to call");
        }
        Address local = defaultProxyConfig.getIdentityAddress();
        CallParams offer = new CallParams();
        offer.enableVideo(video);
        Call call = new Call(this, Call.Dir.Incoming, local, new Address(number, local.getDomain()), offer);
        call.setRemoteParams(offer);
        calls.add(call);
        call.setState(Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    /** The call ends with an error from the network: it leaves the list first, as endCall does. */
    void failCall(Call call, String message) {
        if (calls.remove(call)) {
            call.ended();
            call.setState(Call.State.Error, message);
            call.setState(Call.State.Released, "Call released");
        }
    }

    /** The call leaves the list before End is told, so listeners see the remaining count. */
    void endCall(Call call, String message) {
        if (calls.remove(call)) {
            call.ended();
            call.setState(Call.State.End, message);
            call.setState(Call.State.Released, "Call released");
        }
    }

    void onCallState(Call call, Call.State state, String message) {
        log.write("liblinphone", LogLevel.Message, "Call to/from " + call.getRemoteAddress() + ": " + state + " (" + message + ")");
        for (CoreListenerStub l : listeners) {
            l.onCallStateChanged(this, call, state, message);
        }
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public Call getCurrentCall() {
        for (Call c : calls) {
            Call.State s = c.getState();
            if (s != Call.State.Paused && s != Call.State.Pausing && s != Call.State.PausedByRemote) {
                return c;
            }
        }
        return null;
    }

    public void terminateAllCalls() {
        for (Call c : calls) {
            c.terminate();
        }
    }

    /** This core never merges calls into a conference. */
    public boolean isInConference() {
        return false;
    }

    public void terminateConference() {
    }

    public void enableMic(boolean enabled) {
        micEnabled = enabled;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    public void setNativeVideoWindowId(Object window) {
        videoWindow = window;
    }

    public void setNativePreviewWindowId(Object window) {
        previewWindow = window;
    }

    /** One device per Android camera. */
    public String[] getVideoDevicesList() {
        String[] devices = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = "Camera" + i;
        }
        return devices;
    }

    public String getVideoDevice() {
        if (videoDevice == null) {
            String[] devices = getVideoDevicesList();
            return devices.length == 0 ? null : devices[0];
        }
        return videoDevice;
    }

    public void setVideoDevice(String device) {
        videoDevice = device;
    }
}
