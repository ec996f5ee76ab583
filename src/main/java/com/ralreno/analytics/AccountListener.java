package com.ralreno.analytics;

/**
 * Told the user that analytics records belong to.
 */
interface AccountListener {
    void setUserId(String userId);

    void setAccountName(String accountName);
}
