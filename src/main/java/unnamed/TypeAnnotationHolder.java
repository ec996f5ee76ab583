/*
 * Holds a descriptor, up to three type holders and two lists of type annotations, and replays them
 * into a DelegatingVisitor. accept sends the types first, then each visible annotation, then each
 * invisible one. setTypeRef rewrites the typeRef of every stored annotation, so a later accept
 * emits the new value.
 */
package unnamed;

import java.util.List;

public class TypeAnnotationHolder {

    /**
     * Null means no annotations, and accept and setTypeRef treat it like an empty list.
     */
    public List<PendingTypeAnnotation> visibleTypeAnnotations;

    public List<PendingTypeAnnotation> invisibleTypeAnnotations;

    public TypeHolder sourceType;

    public TypeHolder targetType;

    public TypeHolder optionalType;

    public String descriptor;

    public TypeAnnotationHolder(TypeHolder sourceType, TypeHolder targetType,
            TypeHolder optionalType, String descriptor) {
        // sourceType and targetType must be non-null because accept calls getType on them, while
        // optionalType may be null.
        this.sourceType = sourceType;
        this.targetType = targetType;
        this.optionalType = optionalType;
        this.descriptor = descriptor;
    }

    public void accept(DelegatingVisitor visitor) {
        visitor.visitTypes(
                sourceType.getType(), targetType.getType(),
                optionalType == null ? null : optionalType.getType(),
                descriptor);

        int visibleSize = visibleTypeAnnotations == null ? 0 : visibleTypeAnnotations.size();
        for (int i = 0; i < visibleSize; i++) {
            PendingTypeAnnotation pta = visibleTypeAnnotations.get(i);
            // Each annotation writes its contents into the visitor returned for it, with true
            // marking it visible.
            pta.accept(
                    visitor.visitTypeAnnotation(pta.typeRef, pta.typePath, pta.descriptor, true));
        }
        int invisibleSize = invisibleTypeAnnotations == null ? 0 : invisibleTypeAnnotations.size();
        for (int i = 0; i < invisibleSize; i++) {
            PendingTypeAnnotation pta = invisibleTypeAnnotations.get(i);
            pta.accept(
                    visitor.visitTypeAnnotation(pta.typeRef, pta.typePath, pta.descriptor, false));
        }
    }

    public void setTypeRef(int typeRef) {
        // sort 0x42 in the top byte, the given index shifted into the following bits
        typeRef = (0x42 << 24) | (typeRef << 8);
        if (visibleTypeAnnotations != null) {
            for (PendingTypeAnnotation pta : visibleTypeAnnotations) {
                pta.typeRef = typeRef;
            }
        }
        if (invisibleTypeAnnotations != null) {
            for (PendingTypeAnnotation pta : invisibleTypeAnnotations) {
                pta.typeRef = typeRef;
            }
        }
    }
}
