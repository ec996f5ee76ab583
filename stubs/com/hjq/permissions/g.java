// Stand-in for XXPermissions' settings-page callback (obfuscated name g): a = all granted on return, b = some still denied.
package com.hjq.permissions;

public interface g {
    void a();

    void b();
}
