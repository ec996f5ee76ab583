package unnamed;

import com.ralreno.oncon.data.PublicAccountData;

/**
 * 公众号相关的回调
 */
public interface PublicAccountCallback {

    void onResult(ApiResult result);

    void onError(String error);

    void onFailure(String error);

    /**
     * Receives the loaded account data once it is ready for display.
     */
    void onAccountLoaded(PublicAccountData readyForDisplayRight);
}
