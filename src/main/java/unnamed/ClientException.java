/*
 * Exception type whose constructors each pass straight to the matching MqttException constructor;
 * the no-argument form uses error code 0.
 */
package unnamed;

public class ClientException  extends MqttException {

    public static final short ERROR_CODE = 32200;
    private static final long DEFAULT_TIMEOUT = 300L;

    public ClientException() {
        super(0);
    }

    public ClientException(final int errorCode) {
        super(errorCode);
    }

    public ClientException(final Throwable throwable) {
        super(throwable);
    }

    public ClientException(final int errorCode, final Throwable throwable) {
        super(errorCode, throwable);
    }
}
