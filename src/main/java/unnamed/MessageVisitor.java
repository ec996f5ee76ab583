package unnamed;

/**
 * Walks the nodes of a message; each node calls the overload for its own type.
 */
public interface MessageVisitor {
    void visit(VisitableNode node);
}
