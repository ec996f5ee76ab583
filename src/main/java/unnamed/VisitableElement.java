/*
 * Calls the visitor's visit overload chosen for this element's type.
 */
package unnamed;

public class VisitableElement
        extends VisitableNode
{


    @Override
    public void accept(final MessageVisitor visitor)
    {
        visitor.visit(this);
    }


}
