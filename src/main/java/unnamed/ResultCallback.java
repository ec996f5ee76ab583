package unnamed;

/**
 * Receives the ApiResult of a request once it has finished.
 */
public interface ResultCallback {
    void onResult(ApiResult result);
}
