package unnamed;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the skinnable views of one activity with their attributes, so a skin change restyles them.
 */
public class SkinInflaterFactory implements SkinChangeListener {
	private final List<SkinItem> mSkinItems = new ArrayList<SkinItem>();

	/** Registers a view made in code with its skin attributes and applies them at once. */
	public void addSkinViews(Context context, View view, List<? extends SkinAttr> attrs) {
		if (view == null || ListUtils.isEmpty(attrs))
			return;
		SkinItem item = new SkinItem();
		item.view = view;
		item.attrs.addAll(attrs);
		mSkinItems.add(item);
		item.applySkin();
	}

	@Override
	public void onSkinChanged() {
		for (SkinItem item : mSkinItems) {
			item.applySkin();
		}
	}
}
