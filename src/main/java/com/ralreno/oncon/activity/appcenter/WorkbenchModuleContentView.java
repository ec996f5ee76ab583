/*
 * Adapts MyWebView to show one workbench module's web content. It uses its own layout instead of
 * the default one, and loadContent hides the whole view when the content is empty. Otherwise it
 * makes the view and its contentLayout visible and loads the content as a URL through
 * WebUrlController.
 */
package com.ralreno.oncon.activity.appcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;
import com.ralreno.oncon.controller.WebUrlController;
import com.ralreno.oncon.widget.webview.MyWebView;

public class WorkbenchModuleContentView extends MyWebView {

    public WorkbenchModuleContentView(Context context) {
        super(context);
    }

    public WorkbenchModuleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkbenchModuleContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WorkbenchModuleContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void inflateLayout() {
        // The flag is cleared before layoutView is assigned; both are fields inherited from
        // MyWebView.
        useDefaultLayout = false;
        layoutView = LayoutInflater.from(getContext())
                .inflate(R.layout.activity_app_centre_item_workbench_module_content, this);
    }

    private void setupViews() {
    }

    public void loadContent(String content) {
        // Both null and empty content hide the view, and in that case nothing is loaded.
        if (TextUtils.isEmpty(content)) {
            setVisibility(GONE);
        } else {
            setupViews();
            setVisibility(VISIBLE);
            // contentLayout is inherited from MyWebView and is made visible along with the view
            // itself.
            contentLayout.setVisibility(VISIBLE);
            WebUrlController.loadUrlInWebView(this, content);
        }
    }

}
