package unnamed;

/**
 * enqueue takes an AbstractNode; getCursor returns a QueueCursor and isActive returns a flag.
 */
public interface MessageQueue {
    public void enqueue(AbstractNode node);

    public QueueCursor getCursor();

    public boolean isActive();
}
