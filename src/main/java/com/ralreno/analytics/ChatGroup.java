package com.ralreno.analytics;

/**
 * Told the user that analytics records belong to.
 */
interface ChatGroup {
    void setUserId(String userId);

    void setAccountName(String accountName);
}
