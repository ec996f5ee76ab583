package unnamed;

import java.util.ArrayList;

/**
 * The personal app center's groups, kept by group type beside the enterprise app groups; see
 * EnterpriseDataStore.
 */
public class AddressBookManager extends EnterpriseDataStore {

    public AddressBookManager(String account) {
        super(account);
    }

    /** 替换该类型的全部分组 */
    public void saveGroups(ArrayList list, int type) {
        clearAppGroups("", String.valueOf(type));
        if (list != null) {
            insertAppGroups("", String.valueOf(type), list);
        }
    }
}
