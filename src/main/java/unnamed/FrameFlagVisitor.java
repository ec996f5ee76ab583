/*
 * Delegating visitor whose only state is one flag. Every instruction callback raises the flag
 * before forwarding, and the frame callback forwards only while the flag is raised, lowering it as
 * it does. As a result, from any run of frame callbacks with no instruction between them, the
 * delegate receives just the first.
 */
package unnamed;

/**
 * Forwards every instruction to the delegate, but passes a frame on only when
 * an instruction came before it, so consecutive frames are dropped.
 */
class FrameFlagVisitor extends DelegatingVisitor {

    /**
     * Starts true so that a frame arriving before any instruction, such as one at the very start,
     * is still forwarded.
     */
    private boolean pending = true;

    public FrameFlagVisitor(DelegatingVisitor delegate) {
        super(327680, delegate);
    }

    @Override
    public void visitInsnTypes(int opcode, int type, JavaType desc,
                               JavaType... stack) {
        // Each instruction override raises the flag before delegating. A new instruction override
        // must do the same, or a frame following that instruction would be dropped.
        pending = true;
        delegate.visitInsnTypes(opcode, type, desc, stack);
    }

    @Override
    public void visitFieldNameInsn(int opcode, String desc) {
        pending = true;
        delegate.visitFieldNameInsn(opcode, desc);
    }

    @Override
    public void visitIntOperand(int opcode, int operand) {
        pending = true;
        delegate.visitIntOperand(opcode, operand);
    }

    @Override
    public void visitMemberInsn(int opcode, String owner, String name,
                                String desc) {
        pending = true;
        delegate.visitMemberInsn(opcode, owner, name, desc);
    }

    @Override
    public void visitFrameOnce(int type, int nLocal, Object[] local, int nStack,
                               Object[] stack) {
        // Trace: the sequence frame, frame, instruction, frame is forwarded, dropped, forwarded
        // (raising the flag), forwarded. Only this callback ever clears the flag.
        if (pending) {
            pending = false;
            delegate.visitFrameOnce(type, nLocal, local, nStack, stack);
        }
    }

    @Override
    public void visitLocalVar(int opcode, int var) {
        pending = true;
        delegate.visitLocalVar(opcode, var);
    }

    @Override
    public void visitIntInsn(int opcode) {
        pending = true;
        delegate.visitIntInsn(opcode);
    }

    @Override
    public void visitLabelPair(int jump, int frame) {
        // Label pairs count as instructions here, so a frame that follows one is forwarded.
        pending = true;
        delegate.visitLabelPair(jump, frame);
    }

    @Override
    public void visitBootstrapInsn(String desc, String name, BootstrapHandle bsm,
                                   Object... bsmArgs) {
        pending = true;
        // The bootstrap arguments array is passed on as received, without being copied.
        delegate.visitBootstrapInsn(desc, name, bsm, bsmArgs);
    }

    @Override
    public void visitTypeInsn(int opcode, JavaType type) {
        pending = true;
        delegate.visitTypeInsn(opcode, type);
    }

    @Override
    public void visitLdcValue(Object value) {
        pending = true;
        // Constants loaded by value also raise the flag, like every other instruction callback
        // below.
        delegate.visitLdcValue(value);
    }

    @Override
    public void visitSwitchTargets(JavaType defaultLabel, int[] values,
                                   JavaType[] labels) {
        pending = true;
        delegate.visitSwitchTargets(defaultLabel, values, labels);
    }

    @Override
    public void visitMethodRef(int opcode, String owner, String name,
                               String desc, boolean itf) {
        pending = true;
        delegate.visitMethodRef(opcode, owner, name, desc, itf);
    }

    @Override
    public void visitVarOwner(String type, int numDimensions) {
        pending = true;
        // This callback also raises the flag, so a frame after it is passed on.
        delegate.visitVarOwner(type, numDimensions);
    }

}
