// Stand-in for the Doodle library's selectable item (cn.hzw.doodle.core.IDoodleSelectableItem),
// which the app imports as unnamed.DoodleSelectableItem.
package unnamed;

public interface DoodleSelectableItem {
}
