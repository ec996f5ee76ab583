package unnamed;

public class VisitableElement
        extends zq1
{


    /**
     * Passes this, so the visitor's visit overload for this static type is chosen.
     */
    @Override
    public void accept(final Visitor visitor)
    {
        visitor.visit(this);
    }


}
