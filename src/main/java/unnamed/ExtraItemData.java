package unnamed;

/**
 * An extra entry of the app center list, shown after the categories and before the closing
 * spacer.
 */
public class ExtraItemData {
}
