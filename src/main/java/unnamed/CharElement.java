/*
 * A node holding one char value; accept passes it to the visitor's visit method for this type.
 */
package unnamed;

public class CharElement extends VisitableNode {
    private char value;   //值

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    public char getValue() {
        return value;
    }

    public void setValue(char value) {
        this.value = value;
    }
}
