// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: Android's SQLiteException under SQLCipher's name.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
