package unnamed;

/**
 * Told when a new skin has been applied.
 */
public interface SkinChangeListener {
    void onSkinChanged();
}
