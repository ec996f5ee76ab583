package unnamed;

import java.util.ArrayList;

/**
 * The images picked in the image selector, kept until the screen that sends or edits them is done.
 */
public class SelectedImageCache {
    /** Paths of the selected images, in the order they were picked. */
    public static final ArrayList<String> images = new ArrayList<String>();
}
