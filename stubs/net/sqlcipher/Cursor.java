// Stand-in for SQLCipher's net.sqlcipher.Cursor: an Android cursor under SQLCipher's name.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
