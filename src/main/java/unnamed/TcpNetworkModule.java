package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Plain socket implementation of NetworkModule
 */
public class TcpNetworkModule implements NetworkModule {
	/**
	 * Filled in the static block; the resolved class name serves as the logger's class name.
	 */
	static Class cachedClass;
	private static final String CLASS_NAME;
	private static final Logger LOG;
	static {
		Class moduleClass;
		if((moduleClass = cachedClass) == null) {
			try {
				// If the class cannot be found, initializing this class fails with
				// NoClassDefFoundError.
				moduleClass = Class.forName("zu1");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedClass = moduleClass;
		}

		CLASS_NAME = moduleClass.getName();
		LOG = LoggerFactory.getLogger("org.eclipse.paho.client.mqttv3.internal.nls.logcat", CLASS_NAME);
	}
	private SocketFactory socketFactory;
	private String host;
	private int port;
	/**
	 * In seconds. The default of 0 makes Socket.connect wait with no timeout.
	 */
	private int connectTimeout;
	protected Socket socket;

	/**
	 * Constructs a new TcpNetworkModule using the specified SocketFactory
	 * host, and port.
	 *
	 * @param factory
	 *        the SocketFactory to use.
	 * @param host
	 *        the destination host to connect to.
	 * @param port
	 *        the port.
	 * @param resourceContext
	 *        the context to use for logging
	 */
	public TcpNetworkModule(SocketFactory factory, String host, int port, String resourceContext) {
		LOG.setResourceName(resourceContext);
		this.socketFactory = factory;
		this.host = host;
		this.port = port;
	}

	@Override
	public String getServerURI() {
		return (new StringBuffer("tcp://")).append(this.host).append(":").append(this.port).toString();
	}

	/**
	 * Sets the connectTimeout value used by the underlying Socket
	 *
	 * @param timeout
	 *        the value of timeout in seconds
	 */
	public void setConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
	}

	/**
	 * Requires start() to have created the socket.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		return this.socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return this.socket.getOutputStream();
	}

	@Override
	public void start() throws IOException, MqttException {
		try {
			LOG.fine(CLASS_NAME, "start", "252", new Object[]{this.host, new Integer(this.port), new Long((long)(this.connectTimeout * 1000))});
			InetSocketAddress address = new InetSocketAddress(this.host, this.port);
			this.socket = this.socketFactory.createSocket();
			// Converted to milliseconds; for example, 30 becomes 30000.
			this.socket.connect(address, this.connectTimeout * 1000);
		} catch (ConnectException e) {
			LOG.fine(CLASS_NAME, "start", "250", (Object[])null, e);
			throw new MqttException(32103, e);
		}
	}

	@Override
	public void stop() throws IOException {
		// Calling stop before start does nothing.
		if(this.socket != null) {
			this.socket.close();
		}

	}
}
