package unnamed;

/**
 * The user's workbenches as the app center reads them; see WorkbenchStore.
 */
public class WorkbenchManager extends WorkbenchStore {
    public WorkbenchManager(String account) {
        super(account);
    }
}
