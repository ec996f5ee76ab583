/*
 * Wraps BaseException's constructors taking an error code, a cause, or both.
 */
package unnamed;

public class ServiceException extends BaseException {

    private static final long DEFAULT_TIMEOUT = 300L;

    public ServiceException(int errcode) {
        super(errcode);
    }

    public ServiceException(Throwable e) {
        super(e);
    }

    public ServiceException(int errcode, Throwable cause) {
        super(errcode, cause);
    }
}
