/*
 * Gives every subclass an accept that passes the node itself to the visitor.
 */
package unnamed;

public abstract class VisitableNode extends AbstractNode {
    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }
}
