package unnamed;

import com.ralreno.oncon.controller.ContactSyncThread;

/**
 * The account's pass over the device contacts; see ContactSyncThread.
 */
public class ContactListSync extends ContactSyncThread {
    public ContactListSync(String account) {
        setName("ContactListSync-" + account);
    }
}
