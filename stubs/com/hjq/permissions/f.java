// Stand-in for XXPermissions' result callback (obfuscated name f): a = denied (never = asked not to ask again), b = granted (all = every one).
package com.hjq.permissions;

import java.util.List;

public interface f {
    void a(List<String> denied, boolean never);

    void b(List<String> granted, boolean all);
}
