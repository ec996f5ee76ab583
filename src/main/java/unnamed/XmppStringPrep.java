/*
 * Supplies jxmpp's XmppStringprep with local, resource and domain preparation by calling
 * Stringprep's nodeprep, resourceprep and nameprep. Any StringprepException is wrapped in an
 * XmppStringprepException that names the input. register hands the shared instance to
 * XmppStringPrepUtil.
 */
package unnamed;

import gnu.inet.encoding.Stringprep;
import gnu.inet.encoding.StringprepException;

import org.jxmpp.stringprep.XmppStringPrepUtil;
import org.jxmpp.stringprep.XmppStringprep;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * An XmppStringprep implementation backed by {@link Stringprep}.
 */
public class XmppStringPrep implements XmppStringprep {

    private static XmppStringPrep instance;

    private XmppStringPrep() {
    }

    public static XmppStringPrep getInstance() {
        // Created on the first call and reused by later calls.
        if (instance == null) {
            instance = new XmppStringPrep();
        }
        return instance;
    }

    /**
     * Installs this instance as the prepper used by XmppStringPrepUtil.
     */
    public static void register() {
        // After this, jxmpp's preparation calls go through the methods below.
        XmppStringPrepUtil.setXmppStringprep(getInstance());
    }

    @Override
    public String localprep(String string) throws XmppStringprepException {
        try {
            // The second argument allows unassigned code points. domainprep below uses the
            // one-argument form instead.
            return Stringprep.nodeprep(string, true);
        }
        catch (StringprepException ex) {
            throw new XmppStringprepException(string, ex);
        }
    }

    @Override
    public String resourceprep(String string) throws XmppStringprepException {
        try {
            // Like localprep, passes true to allow unassigned code points.
            return Stringprep.resourceprep(string, true);
        }
        catch (StringprepException ex) {
            throw new XmppStringprepException(string, ex);
        }
    }

    @Override
    public String domainprep(String name) throws XmppStringprepException {
        try {
            // nameprep is called without that flag, so its library default applies.
            return Stringprep.nameprep(name);
        } catch (StringprepException ex) {
            throw new XmppStringprepException(name, ex);
        }
    }
}
