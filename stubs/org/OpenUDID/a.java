// Stand-in for the OpenUDID library's obfuscated accessor org.OpenUDID.a: b() gives the id that OpenUDID_manager.sync keeps (null before it).
package org.OpenUDID;

public class a {
    public static String b() {
        return OpenUDID_manager.getOpenUDID();
    }
}
