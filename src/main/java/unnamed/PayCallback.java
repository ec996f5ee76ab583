package unnamed;

/**
 * The end of a payment or refund started by PayManager: status "1" success, "0" failure,
 * "2" cancelled, with the server's data as resData.
 */
public interface PayCallback {
    void onFinishPayCallBack(LocationResult result);
}
