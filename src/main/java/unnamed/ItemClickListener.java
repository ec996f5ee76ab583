package unnamed;

/**
 * A tap on a list item, reported by its position.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
