package unnamed;

/**
 * A node of a message that a MessageVisitor walks.
 */
public abstract class AbstractNode {
    public abstract void accept(MessageVisitor visitor);
}
