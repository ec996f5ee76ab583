/*
 * Carries the non-empty set of reasons a DNSSEC result failed verification, built through
 * fromReasons.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

/**
 * Thrown when a DNSSEC result is not authentic.
 */
public class NonAuthenticException extends DnsException {

    private static final long serialVersionUID = 1L;

    private final Set<UnverifiedReason> reasons;

    private NonAuthenticException(String message, Set<UnverifiedReason> reasons) {
        super(message);
        // An empty set is rejected, so fromReasons with no reasons throws
        // IllegalArgumentException.
        if (reasons.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // An unmodifiable view: callers of getReasons cannot change it, though later changes to
        // the passed set still show through.
        this.reasons = Collections.unmodifiableSet(reasons);
    }

    public static NonAuthenticException fromReasons(Set<UnverifiedReason> reasons) {
        StringBuilder sb = new StringBuilder();
        sb.append("DNSSEC result not authentic. Reasons: ");
        for (UnverifiedReason reason : reasons) {
            sb.append(reason).append('.');
        }
        NonAuthenticException res = new NonAuthenticException(sb.toString(), reasons);
        return res;
    }

    public Set<UnverifiedReason> getReasons() {
        return reasons;
    }

}
