package unnamed;

/** The position of a MessageQueue's reader (MessageQueue.getCursor); nothing reads a member of it. */
public interface QueueCursor {
}
