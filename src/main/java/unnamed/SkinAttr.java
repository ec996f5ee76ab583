package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One skinnable attribute of a view ("src", "background", "text", "textColor") and the resource
 * it takes; apply reads the resource through ComponentRegistry, so it follows the current skin.
 */
public class SkinAttr {
	public String attrName;
	public int attrValueRefId;

	public SkinAttr(String attrName, int attrValueRefId) {
		this.attrName = attrName;
		this.attrValueRefId = attrValueRefId;
	}

	public void apply(View view) {
		if (view == null || attrValueRefId == 0)
			return;
		ComponentRegistry res = ComponentRegistry.getInstance();
		if ("src".equals(attrName) && view instanceof ImageView) {
			((ImageView) view).setImageDrawable(res.getDrawable(attrValueRefId));
		} else if ("background".equals(attrName)) {
			view.setBackground(res.getDrawable(attrValueRefId));
		} else if ("text".equals(attrName) && view instanceof TextView) {
			((TextView) view).setText(res.getString(attrValueRefId));
		} else if ("textColor".equals(attrName) && view instanceof TextView) {
			((TextView) view).setTextColor(res.getColor(attrValueRefId));
		}
	}

	@Override
	public String toString() {
		return attrName + "=" + attrValueRefId;
	}
}
