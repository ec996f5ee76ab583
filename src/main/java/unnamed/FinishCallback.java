/*
 * Declares one callback, finish, which takes no arguments and returns nothing.
 */
package unnamed;

public interface FinishCallback {
    void finish();
}
