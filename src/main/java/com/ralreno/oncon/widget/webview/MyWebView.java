/*
 * Lays out its children vertically and builds them in init: inflateLayout adds a thin progress bar
 * and a SwipeRefreshLayout holding a WebViewUI, or a subclass's own layout. init then finds the
 * web view and its container and wires the refresh layout into it. Callers attach a title bar with
 * setTitleV and forward back presses, activity results and pause, resume and release to this view;
 * most of the other public methods are alternative names for the same few actions. The page's
 * right menu is read from innerWebView.rightMenuData.
 */
package com.ralreno.oncon.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.core.util.PathUtils;
import com.ralreno.oncon.app.web.WebViewRightMenuData;
import com.ralreno.oncon.app.web.WebViewRightMenuPopupWindow;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A page screen's web part: a progress bar and the WebViewUI inside a pull-to-refresh. It ties the
 * page to the screen's title bar (title, the right buttons or menu the page set through its JS
 * API), to back navigation, to the activity's results (file choosing) and to sharing a screenshot.
 * Subclasses may inflate their own layout holding a WebViewUI (inflateLayout, useDefaultLayout).
 */
public class MyWebView extends LinearLayout {

    /** Lets the page's history take a back press first. */
    public interface BackHandler {
        /**
         * Returns true when the press was consumed by going back a page.
         */
        boolean onBackPressed();
    }

    public static final int REQUEST_FILE_CHOOSER = 0x5f1;

    protected boolean useDefaultLayout = true;
    protected View layoutView;
    public View contentLayout;
    public WebViewUI innerWebView, contentWebView;
    public SwipeRefreshLayout refreshLayout;
    public boolean inTab;
    private TitleView titleView;
    private WebViewRightMenuPopupWindow menuPopup;
    private String appId;

    public final BackHandler backHandler = new BackHandler() {
        @Override
        public boolean onBackPressed() {
            if (canGoBack()) {
                goBack();
                return true;
            }
            return false;
        }
    };
    /**
     * Another name for backHandler; both fields hold the same object.
     */
    public final BackHandler backPressHandler = backHandler;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // inflateLayout is called from the constructors, so an override runs before the subclass's
        // own field initializers.
        inflateLayout();
        if (innerWebView == null) {
            // A subclass layout that did not set innerWebView is searched depth first for a
            // WebViewUI.
            innerWebView = findWebView(this);
        }
        contentWebView = innerWebView;
        if (contentLayout == null && innerWebView != null) {
            // Defaults to the web view's direct parent; when no web view is found this stays null.
            contentLayout = (View) innerWebView.getParent();
        }
        if (innerWebView != null && refreshLayout != null) {
            // Giving the web view the refresh layout is what lets onPageFinished stop the spinner
            // and the page's JS turn the pull on and off.
            innerWebView.refreshLayout = refreshLayout;
        }
        // Pull-to-refresh starts off; a page or a caller turns it on through enableAllPageRefresh.
        setDefaultRefresh();
    }

    /** Builds the default layout; a subclass that inflates its own sets useDefaultLayout false. */
    protected void inflateLayout() {
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The bar is full width and 2 dp high; WebViewUI shows it, fills it and hides it as the
        // page loads.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * getResources().getDisplayMetrics().density)));
        refreshLayout = new SwipeRefreshLayout(getContext());
        innerWebView = new WebViewUI(getContext());
        innerWebView.progressBar = progressBar;
        refreshLayout.addView(innerWebView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Height 0 with weight 1 gives the refresh layout all the height left under the bar.
        addView(refreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layoutView = refreshLayout;
        contentLayout = refreshLayout;
    }

    private static WebViewUI findWebView(View view) {
        if (view instanceof WebViewUI) {
            return (WebViewUI) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Returns at the first hit, so when there are several WebViewUI children only the
                // earliest in child order is used.
                WebViewUI found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setTitleV(TitleView titleView) {
        this.titleView = titleView;
        // The web view writes page titles into this bar and may show its share button after a
        // load; onMenuRight2Click later uses the same bar.
        innerWebView.titleView = titleView;
    }

    public void setmCustomWebTitleV(CustomWebTitleView titleView) {
        innerWebView.yxTitleView = titleView;
    }

    public void setAppid(String appId) {
        this.appId = appId;
    }

    public String getCurrUrl() {
        return innerWebView.getCurrUrl();
    }

    /** Pulling down reloads the whole page. */
    public void enableAllPageRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
        }
    }

    public void setAllPageRefresh() {
        enableAllPageRefresh();
    }

    public void useAllPageRefresh() {
        enableAllPageRefresh();
    }

    /** The page refreshes its own parts; the pull is off until the page turns it on. */
    public void enablePartialRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    public void setPartialRefresh() {
        enablePartialRefresh();
    }

    public void setDefaultRefresh() {
        enablePartialRefresh();
    }

    public void useDefaultRefresh() {
        enablePartialRefresh();
    }

    public void refresh() {
        // The refresh listener calls this, so a pull reloads the whole current page.
        innerWebView.reload();
    }

    /** Back at the start page: its history is dropped. */
    public void onHomeLoaded() {
        innerWebView.clearHistory();
    }

    public boolean canGoBack() {
        return innerWebView.canGoBack();
    }

    public void goBack() {
        innerWebView.goBack();
    }

    public boolean canHandleBack() {
        return canGoBack();
    }

    public void handleBack() {
        goBack();
    }

    public boolean canNavigateBack() {
        return canGoBack();
    }

    public void navigateBack() {
        goBack();
    }

    /** Goes back in the page; with finish, closes the screen when there is nowhere back to go. */
    public void back(boolean finish) {
        if (canGoBack()) {
            goBack();
        } else if (finish && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public void handleBackPressed() {
        back(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        // Returning false when there is no history lets the key go on to the activity.
        return false;
    }

    /** Hands the files picked for the page's file chooser to the page. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || innerWebView.fileCallback == null) {
            return;
        }
        // Only the single URI in data.getData() is read; a cancelled or empty result is passed on
        // as null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        innerWebView.fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared after one delivery, so a later result with the same request code is ignored.
        innerWebView.fileCallback = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    public void pause() {
        innerWebView.onPause();
    }

    public void resume() {
        innerWebView.onResume();
    }

    public void release() {
        // The web view is taken out of its parent first, so it has left the layout before it is
        // destroyed.
        if (innerWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) innerWebView.getParent()).removeView(innerWebView);
        }
        innerWebView.destroy();
    }

    private WebViewRightMenuData menu() {
        return innerWebView.rightMenuData;
    }

    /** The page set more than two right items: they show as a menu. */
    public boolean isMenuMode() {
        // Up to two items show as the title's right buttons; e.g. three items switch to the popup
        // menu.
        return menu() != null && menu().items != null && menu().items.size() > 2;
    }

    public boolean hasRightAction() {
        return menu() != null && menu().items != null && menu().items.size() > 0;
    }

    public void onRightAction() {
        // Call only after hasRightAction is true; the first item is read without a check.
        menu().items.get(0).performAction();
    }

    public boolean hasRight2Action() {
        return menu() != null && menu().items != null && menu().items.size() > 1;
    }

    public void onRight2Action() {
        // Needs hasRight2Action to be true.
        menu().items.get(1).performAction();
    }

    public void onMenuRightClick(TitleView titleView) {
        if (menuPopup == null) {
            // The popup is made once and reused; updateData loads the current menu each time, and
            // toggle opens or closes it under the title's right view.
            menuPopup = new WebViewRightMenuPopupWindow(getContext());
        }
        menuPopup.updateData(menu());
        menuPopup.toggle(titleView.getRightView());
    }

    public void onMenuRight2Click() {
        // Uses the bar given to setTitleV, which must have been set.
        onMenuRightClick(titleView);
    }

    public boolean hasCustomRightAction() {
        return isMenuMode();
    }

    public void onCustomRightClick(TitleView titleView) {
        onMenuRightClick(titleView);
    }

    public void onCustomRight2Click() {
        onMenuRight2Click();
    }

    public void showTitleMenu() {
        if (isMenuMode() && titleView != null) {
            onMenuRightClick(titleView);
        }
    }

    /** Saves what the page shows as a picture and opens it for drawing on; the drawn picture comes back (10003) to the share menu. */
    public void shareScreenshot() {
        // A width of 0 means the web view is not laid out yet, so there is nothing to capture.
        if (!(getContext() instanceof Activity) || innerWebView.getWidth() == 0) {
            return;
        }
        // The bitmap matches the web view's on-screen size at 4 bytes per pixel; e.g. 1080 by 1920
        // takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(innerWebView.getWidth(), innerWebView.getHeight(), Bitmap.Config.ARGB_8888);
        innerWebView.draw(new Canvas(bitmap));
        // The timestamp in the name keeps each capture in its own file.
        File file = new File(PathUtils.getTempDir(), "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ((Activity) getContext()).startActivityForResult(new android.content.Intent(getContext(),
                    com.ralreno.photoedit.activity.PhotoEditActivity.class).putExtra("BackgroundBitmapPath", file.getAbsolutePath()), 10003);
        } catch (Exception e) {
            // A failure while writing the file is logged, and the edit screen is not opened.
            com.ralreno.core.util.Log.error(e);
        } finally {
            // The edit screen reads the picture from the file, so the bitmap is freed here whether
            // or not writing succeeded.
            bitmap.recycle();
        }
    }

    public void shareScreen() {
        shareScreenshot();
    }
}
