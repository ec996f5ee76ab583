// Stand-in for the Android-Skin-Loader library's base activity: with no skin package loaded, a view
// registered for skinning shows the app's own resource for that attribute.
package cn.feng.skin.manager.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    public void dynamicAddSkinEnableView(View view, String attrName, int attrValueResId) {
        if ("background".equals(attrName)) {
            view.setBackgroundResource(attrValueResId);
        } else if ("src".equals(attrName) && view instanceof ImageView) {
            ((ImageView) view).setImageResource(attrValueResId);
        } else if ("textColor".equals(attrName) && view instanceof TextView) {
            ((TextView) view).setTextColor(view.getResources().getColorStateList(attrValueResId, view.getContext().getTheme()));
        }
    }
}
