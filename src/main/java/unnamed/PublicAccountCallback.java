package unnamed;

import com.ralreno.oncon.data.PublicAccountData;

/**
 * 公众号相关的回调. Registered under "LISTENER_PUBLIC_ACCOUNT_SYN", it is told of follows and unfollows as
 * a loaded account (null for an unfollow).
 */
public interface PublicAccountCallback extends PublicAccountSynListener {

    void onResult(ApiResult result);

    void onError(String error);

    void onFailure(String error);

    /**
     * Receives the loaded account data once it is ready for display.
     */
    void onAccountLoaded(PublicAccountData readyForDisplayRight);

    default void onFollow(PublicAccountData account) {
        onAccountLoaded(account);
    }

    default void onUnfollow(String accountId) {
        onAccountLoaded(null);
    }
}
