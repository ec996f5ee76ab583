package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs one view with the skin attributes to apply to it.
 */
public class SkinItem {
	public View view;
	public List<SkinAttr> attrs = new ArrayList<SkinAttr>();

	/**
	 * Each time call apply to apply all attrs to the view of item
	 */
	public void applySkin() {
		// An item with no attributes leaves its view untouched.
		if (ListUtils.isEmpty(attrs))
			return;

		for (SkinAttr attr : attrs) {
			attr.apply(view);
		}
	}

	public void resetSkin() {
		if (ListUtils.isEmpty(attrs))
			return;

		for (SkinAttr attr : attrs) {
		}
	}

	@Override
	public String toString() {
		// Requires view to be set.
		return "SkinItem [view=" + view.getClass().getSimpleName() + ", attrs=" + attrs + "]";
	}
}
