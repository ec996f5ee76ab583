package unnamed;

/**
 * One row of a check list: its label and whether it is ticked.
 */
public class CheckItem {
    public String label;
    public boolean checked;

    public CheckItem(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }
}
