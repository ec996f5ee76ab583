package unnamed;

/** A source of skin changes that a SkinObserver is told about (onSkinChanged); nothing reads a member of it. */
public interface SkinObservable {
}
