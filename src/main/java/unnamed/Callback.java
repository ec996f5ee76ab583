/*
 * Receives a result given as a string flag together with an AbstractNode.
 */
package unnamed;

public interface Callback {
    public void onResult(String flag, AbstractNode message);
}
