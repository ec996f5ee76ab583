package unnamed;

import com.ralreno.oncon.data.PublicAccountData;

/**
 * Told when a public account has been followed or unfollowed.
 */
public interface PublicAccountSynListener {
    void onFollow(PublicAccountData account);

    void onUnfollow(String accountId);
}
