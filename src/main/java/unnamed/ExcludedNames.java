/*
 * Holds one static set of names; CopyOnWriteArraySet lets readers iterate while others add.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 被排除的名称.
 */
public class ExcludedNames {
    public static final Set<String> values = new CopyOnWriteArraySet<String>();
}
