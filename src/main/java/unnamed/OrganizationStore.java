package unnamed;

import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprises (org table) of the account's contact database.
 */
public class OrganizationStore {
    private final String account;

    public OrganizationStore(String account) {
        this.account = account;
    }

    /**
     * Applies the enterprises the server returned for the given version, each by its op (a add,
     * m modify, d delete), as the contact sync does. The version is the server's timestamp of
     * the list.
     */
    public boolean saveOrgs(List<Orgnization> orgs, String timestamp, boolean hasOrgMemNum) {
        return MemberHelper.syncData(DatabaseManager.getInstance().getDatabase(account), new ArrayList<Object>(orgs), hasOrgMemNum);
    }
}
