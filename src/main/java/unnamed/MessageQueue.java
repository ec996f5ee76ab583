package unnamed;

/**
 * enqueue takes an AbstractNode; getCursor returns a Cursor2 and isActive returns a flag.
 */
public interface MessageQueue {
    public void enqueue(AbstractNode node);

    public Cursor2 getCursor();

    public boolean isActive();
}
