/*
 * Opens a TCP socket to the request's host and port, wraps it in a ConnectionWorker, and runs that
 * worker's read loop on a named daemon thread. IOExceptions from the loop go to the ErrorHandler.
 * start must come before setPaused and shutdown, because both use the fields it sets.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

public class SocketConnection implements Connection {

    private final ErrorHandler errorHandler;
    /**
     * Both fields are set by start and stay null until then.
     */
    private ConnectionWorker connection;
    private Thread worker;

    public SocketConnection(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void start(SocketRequest socketRequest, SocketResponse socketResponse) throws IOException {
        Socket socket = openSocket(socketRequest);
        connection = new ConnectionWorker(socket, socketResponse);
        // open runs on the caller's thread, so an IOException from it leaves start before any
        // thread is created.
        connection.open();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs until readLoop returns or throws. An IOException is passed to the error
                    // handler, and then the thread ends.
                    connection.readLoop();
                } catch (IOException e) {
                    errorHandler.handle(e);
                }
            }
        });
        worker.setName(SocketConnection.class.getName());
        // As a daemon thread it does not keep the JVM running by itself.
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void setPaused(boolean paused) throws IOException {
        connection.setPaused(paused);
    }

    /**
     * Protected, so a subclass can return its own Socket for the request.
     */
    protected Socket openSocket(SocketRequest socketRequest) throws IOException {
        return new Socket(socketRequest.getHost(), socketRequest.getPort());
    }

    @Override
    public void shutdown() throws Exception {
        // join then waits, with no timeout, until the read thread has finished.
        connection.close();
        worker.join();
    }
}
