package unnamed;

import gnu.inet.encoding.Stringprep;
import gnu.inet.encoding.StringprepException;

/**
 * A StringPrepper implementation backed by {@link Stringprep}.
 */
public class XmppStringPrep implements StringPrepper {

    private static XmppStringPrep instance;

    private XmppStringPrep() {
    }

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static XmppStringPrep getInstance() {
        if (instance == null) {
            instance = new XmppStringPrep();
        }
        return instance;
    }

    /**
     * Installs this instance as the prepper used by StringPrepUtil.
     */
    public static void register() {
        StringPrepUtil.setStringPrepper(getInstance());
    }

    @Override
    public String nodePrep(String string) throws StringPrepFailedException {
        try {
            // The second argument allows unassigned code points. namePrep below uses the
            // one-argument form instead.
            return Stringprep.nodeprep(string, true);
        }
        catch (StringprepException ex) {
            // The failing input is kept in the wrapped exception.
            throw new StringPrepFailedException(string, ex);
        }
    }

    @Override
    public String resourcePrep(String string) throws StringPrepFailedException {
        try {
            return Stringprep.resourceprep(string, true);
        }
        catch (StringprepException ex) {
            throw new StringPrepFailedException(string, ex);
        }
    }

    @Override
    public String namePrep(String name) throws StringPrepFailedException {
        try {
            return Stringprep.nameprep(name);
        } catch (StringprepException ex) {
            throw new StringPrepFailedException(name, ex);
        }
    }
}
