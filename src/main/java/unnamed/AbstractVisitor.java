/*
 * Base visitor that hands an optional delegate and a fixed integer to DelegatingVisitor, and
 * supplies empty hooks for stack sizes, type events, opcodes and frames that subclasses can
 * override.
 */
package unnamed;

public abstract class AbstractVisitor extends DelegatingVisitor {
    
    public AbstractVisitor() {
        this(null);
    }
    
    public AbstractVisitor(DelegatingVisitor v) {
        super(327680, v);
    }

    public void onStackSize(int maxStack, int maxLocals) {
    }

    public void onTypeEvent(int opcode, JavaType type, int varIdx,
            LabelRef label) {
    }

    public void onTypeArrayEvent(JavaType type, int[] depths,
            JavaType[] exprTypes, LabelRef label) {
    }

    public void onOpcode(int opcode) {
    }

    public void onFrame(int frameType, int nLocal, JavaType type,
            JavaType[] nStackTypes, LabelRef label) {
    }
}
