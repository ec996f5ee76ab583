package unnamed;

/**
 * Told the list position whose selection the user toggled.
 */
public interface ItemSelectionListener {
    void onItemSelected(int position);
}
