/*
 * Builds a web-page title bar from the widget_web_titleview layout: a left slot with icon, badge
 * and text, a centre title with icon, and three right icon slots with badges, plus a status-bar
 * spacer and a detail area. Constructors read optional resource ids from XML attributes. initViews
 * then inflates the layout, binds each child, sets the bar height and applies each non-zero id;
 * the icon ids go through the same public setters callers use later. The *Res fields remember the
 * last id per slot: the icon setters write them and hideLeftViews and hideRightViews zero the icon
 * ones. Bar height and visibility are recomputed by initTitleBarHeight, applyStatusBarMode and
 * setTitleVisible.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;

import unnamed.ComponentRegistry;

/**
 * 标题栏
 */
public class CustomWebTitleView extends RelativeLayout {


    /**
     * Slot codes for setBadgeCount's position argument; TYPE_CENTER_TEXT has no case there, so
     * passing it changes nothing.
     */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_CENTER_TEXT = 1;
    public static final int TYPE_RIGHT_LEFT = 2;
    public static final int TYPE_RIGHT_CENTER = 3;
    public static final int TYPE_RIGHT_RIGHT = 4;

    /**
     * Root bar whose layout height initTitleBarHeight and applyStatusBarMode rewrite.
     */
    public RelativeLayout titleBar;

    public LinearLayout leftLayout;
    public LinearLayout centerLayout;
    public RelativeLayout leftContainer;
    public TextView leftText;
    public ImageView leftImage;
    public TextView leftBadge;

    public TextView centerText;
    public ImageView centerImage;
    /** The title text and its icon: centerText and centerImage under the names WebFragment and the page's JS API use. */
    public TextView titleTextView;
    public ImageView titleIcon;

    public LinearLayout rightLayout;
    private RelativeLayout rightLeftContainer;
    private RelativeLayout rightCenterContainer;
    public RelativeLayout rightRightContainer;
    private ImageView rightLeftImage;
    public ImageView rightCenterImage;
    public ImageView rightRightImage;
    public ImageView rightImageTextImage;
    public TextView rightLeftBadge;
    public TextView rightCenterBadge;
    public TextView rightRightBadge;
    public TextView rightImageTextText;
    /**
     * Spacer sized to the status-bar height whenever AppSettings.immersiveStatusBar is on; code in
     * this class shows it but never hides it again.
     */
    private View fakeStatusBar;

    private Context context;

    /**
     * applyStatusBarMode and hideDetailLayout hide this view; initTitleBarHeight and
     * showDetailLayout show it again.
     */
    public View detailLayout;

    public View rightImageTextContainer;

    /**
     * Inflating with this view as the parent makes LayoutInflater return the parent itself, so
     * rootView refers to this view.
     */
    protected View rootView;

    /**
     * Resource ids per slot, 0 meaning none. They are filled from XML attributes and overwritten
     * by the icon setters, so showCenterText and the skin registration can reuse the last id.
     */
    protected Integer leftImageRes = 0;
    protected Integer leftTextRes = 0;

    protected Integer leftTextBgRes = 0;

    protected Integer centerTextRes = 0;

    protected Integer rightLeftImageRes = 0;

    protected Integer rightCenterImageRes = 0;

    protected Integer rightRightImageRes = 0;

    /**
     * Code-only constructor: every *Res field stays 0, so initViews only binds the views and sets
     * the height.
     */
    public CustomWebTitleView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Attributes must be read before initViews, because initViews applies whatever non-zero ids
     * these fields hold; a missing attribute yields 0.
     */
    public CustomWebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomWebTitleViewAttrs);
        leftImageRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customLeftImageSrc, 0);
        leftTextRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customLeftTextValue, 0);
        leftTextBgRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customLeftTextBG, 0);
        centerTextRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customCenterValue, 0);
        rightLeftImageRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customLeftOfRightImageSrc, 0);
        rightCenterImageRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customCenterOfRightImageSrc, 0);
        rightRightImageRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customRightOfRightImageSrc, 0);
        // Returns the TypedArray to the system; the fields already hold plain ids, so nothing
        // reads ta afterwards.
        ta.recycle();
        initViews(context);
    }

    /**
     * Same attribute reading as the two-argument constructor; defStyleAttr goes only to the
     * superclass, since obtainStyledAttributes here is called without it.
     */
    public CustomWebTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomWebTitleViewAttrs);
        leftImageRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customLeftImageSrc, 0);
        leftTextRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customLeftTextValue, 0);
        leftTextBgRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customLeftTextBG, 0);
        centerTextRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customCenterValue, 0);
        rightLeftImageRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customLeftOfRightImageSrc, 0);
        rightCenterImageRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customCenterOfRightImageSrc, 0);
        rightRightImageRes = ta.getResourceId(R.styleable.CustomWebTitleViewAttrs_customRightOfRightImageSrc, 0);
        ta.recycle();
        initViews(context);
    }

    /**
     * 加载布局并按属性初始化各个view
     *
     * @param context
     */
    private void initViews(Context context) {
        // Must be set before initTitleBarHeight, which reads resources through this field, and
        // before the icon setters, which test it for FragmentBaseActivity.
        this.context = context;
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so findViewById below searches them.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.widget_web_titleview, this);
        titleBar = (RelativeLayout) findViewById(R.id.yxTitle_RL);
        centerLayout = (LinearLayout) findViewById(R.id.yxTitle_Center_LL);

        leftLayout = (LinearLayout) findViewById(R.id.yxTitle_Left_LL);
        leftContainer = (RelativeLayout) findViewById(R.id.yxTitle_Left_LL_RL);
        leftImage = (ImageView) findViewById(R.id.yxTitle_Left_LL_RL_Img);
        leftBadge = (TextView) findViewById(R.id.yxTitle_Left_LL_RL_Noti);
        leftText = (TextView) findViewById(R.id.yxTitle_Left_LL_TV);
        centerText = (TextView) findViewById(R.id.yxTitle_Center_Txt);
        centerImage = (ImageView) findViewById(R.id.yxTitle_Center_Img);
        titleTextView = centerText;
        titleIcon = centerImage;

        rightLayout = (LinearLayout) findViewById(R.id.yxTitle_Right_LL);
        rightLeftContainer = (RelativeLayout) findViewById(R.id.yxTitle_Right_LL_RLLeft);
        rightCenterContainer = (RelativeLayout) findViewById(R.id.yxTitle_Right_LL_RLCenter);
        rightRightContainer = (RelativeLayout) findViewById(R.id.yxTitle_Right_LL_RLRight);
        rightLeftImage = (ImageView) findViewById(R.id.yxTitle_Right_LL_RLLeft_Img);
        rightCenterImage = (ImageView) findViewById(R.id.yxTitle_Right_LL_RLCenter_Img);
        rightRightImage = (ImageView) findViewById(R.id.yxTitle_Right_LL_RLRight_Img);

        rightLeftBadge = (TextView) findViewById(R.id.yxTitle_Right_LL_RLLeft_Noti);
        rightCenterBadge = (TextView) findViewById(R.id.yxTitle_Right_LL_RLCenter_Noti);
        rightRightBadge = (TextView) findViewById(R.id.yxTitle_Right_LL_RLRight_Noti);

        fakeStatusBar = findViewById(R.id.fake_status_bar);
        detailLayout = findViewById(R.id.detail_layout);

        rightImageTextImage = (ImageView) findViewById(R.id.yxTitle_Right_LL_RLRightImageText_Img);
        rightImageTextText = (TextView) findViewById(R.id.yxTitle_Right_LL_RLRightImageText_Text);
        rightImageTextContainer = findViewById(R.id.yxTitle_Right_LL_RLRightImageText);

        // Height is set before the attributes are applied; the call also makes detailLayout and
        // this view visible.
        initTitleBarHeight();

        // Only a set attribute reaches the setter, which also makes the whole left group visible.
        if (leftImageRes != 0) {
            setLeftViewOfLeftLL(leftImageRes);
        }

        if (leftTextRes != 0) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(leftTextRes);
        }

        // Runs after the text branch, so when both attributes are set the background wins and the
        // text is cleared to empty.
        if (leftTextBgRes != 0) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText("");
            leftText.setBackgroundResource(leftTextBgRes);
        }

        if (centerTextRes != 0) {
            centerText.setVisibility(View.VISIBLE);
            centerText.setText(centerTextRes);
        }

        if (rightLeftImageRes != 0) {
            setLeftViewOfRightLL(rightLeftImageRes);
        }

        if (rightCenterImageRes != 0) {
            setCenterViewOfRightLL(rightCenterImageRes);
        }

        if (rightRightImageRes != 0) {
            setRightViewOfRightLL(rightRightImageRes);
        }
    }

    /**
     * 控制沉浸式状态栏（如果当前mode为沉浸式状态栏模式）
     *
     * @param isMode
     */
    public void applyStatusBarMode(boolean isMode) {
        // Both the global immersive flag and isMode must be true; otherwise the whole bar is
        // hidden, spacer included.
        if (AppSettings.immersiveStatusBar && isMode) {
            detailLayout.setVisibility(View.GONE);
            fakeStatusBar.setVisibility(View.VISIBLE);
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());
            fakeStatusBar.getLayoutParams().height = statusBarHeight;
            // The bar shrinks to the status-bar height alone, e.g. 24 px, so only the spacer strip
            // remains while detailLayout is gone.
            titleBar.getLayoutParams().height = statusBarHeight;
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /** The page draws its own title: only the status-bar strip is kept. */
    public void applyCustomMode() {
        // Because the mode needs AppSettings.immersiveStatusBar, with that flag off this call
        // hides the bar entirely; setTitleVisible(true) restores the full bar.
        applyStatusBarMode(true);
    }

    /** Shows the title bar at its full height, or hides it. */
    public void setTitleVisible(boolean visible) {
        // Showing goes through initTitleBarHeight, so it also restores the height and detailLayout
        // changed by applyStatusBarMode.
        if (visible) {
            initTitleBarHeight();
        } else {
            setVisibility(View.GONE);
        }
    }

    public void hideDetailLayout() {
        detailLayout.setVisibility(View.GONE);
    }


    /**
     * 使右侧图片旋转起来
     *
     * @param cxt 上下文
     * @param b   是否旋转
     */
    public void animateRightImage(Context cxt, boolean b) {
        // False clears any animation on the right-right icon, including the 45° pose held by
        // expandRightImage.
        if (b) {
            Animation a = AnimationUtils.loadAnimation(cxt, R.anim.rotate);
            rightRightImage.startAnimation(a);
        } else {
            rightRightImage.clearAnimation();
        }
    }

    //隐藏左边的所有view
    public void hideLeftViews() {
        // Clears the remembered icon id; leftText's own visibility and content are not changed
        // here.
        leftImageRes = 0;
        leftLayout.setVisibility(View.GONE);
        leftContainer.setVisibility(View.GONE);
        leftImage.setVisibility(View.GONE);
        leftBadge.setVisibility(View.GONE);
    }

    //隐藏右边所有view
    public void hideRightViews() {
        // All three right icon ids are cleared; the image-text group under rightImageTextContainer
        // is not touched.
        rightCenterImageRes = 0;
        rightLeftImageRes = 0;
        rightRightImageRes = 0;
        rightLayout.setVisibility(View.GONE);
        rightLeftContainer.setVisibility(View.GONE);
        rightLeftImage.setVisibility(View.GONE);
        rightLeftBadge.setVisibility(View.GONE);
        rightCenterContainer.setVisibility(View.GONE);
        rightCenterImage.setVisibility(View.GONE);
        rightCenterBadge.setVisibility(View.GONE);
        rightRightContainer.setVisibility(View.GONE);
        rightRightImage.setVisibility(View.GONE);
        rightRightBadge.setVisibility(View.GONE);
    }

    /**
     * 设置右侧图片顺时针旋转45度
     */
    public void expandRightImage() {
        // Pivot is given in pixels from the image's current size, e.g. a 48x48 icon turns about
        // (24, 24); before layout both are 0 and the pivot is the top-left corner. setFillAfter
        // holds the icon at 45° after the 300 ms run until collapseRightImage or clearAnimation.
        RotateAnimation animation = new RotateAnimation(0, 45, rightRightImage.getWidth() / 2, rightRightImage.getHeight() / 2);
        animation.setFillAfter(true);
        animation.setDuration(300);
        rightRightImage.startAnimation(animation);
    }

    /**
     * 设置右侧图片从45度旋转回原位
     */
    public void collapseRightImage() {
        // Starts at 45° to continue from the pose expandRightImage left; called without a prior
        // expand, the icon jumps to 45° first and then turns back.
        RotateAnimation animation = new RotateAnimation(45, 0, rightRightImage.getWidth() / 2, rightRightImage.getHeight() / 2);
        animation.setFillAfter(true);
        animation.setDuration(300);
        rightRightImage.startAnimation(animation);
    }

    /**
     * @param position 角标位置
     * @param count    角标值
     */
    public void setBadgeCount(int position, int count) {
        // Only a positive count shows a badge; zero or negative hides it. Either way the badge
        // changes only when its slot's container and image are both visible, otherwise the call
        // does nothing.
        if (count > 0) {
            //如果数字大于99显示99+
            String s = count > 99 ? "99+" : count + "";
            switch (position) {
                case TYPE_LEFT:
                    if (leftContainer.getVisibility() == View.VISIBLE && leftImage.getVisibility() == View.VISIBLE) {
                        leftBadge.setVisibility(View.VISIBLE);
                        leftBadge.setText(s);
                    }
                    break;
                case TYPE_RIGHT_LEFT:
                    if (rightLeftContainer.getVisibility() == View.VISIBLE && rightLeftImage.getVisibility() == View.VISIBLE) {
                        rightLeftBadge.setVisibility(View.VISIBLE);
                        rightLeftBadge.setText(s);
                    }
                    break;
                case TYPE_RIGHT_CENTER:
                    if (rightCenterContainer.getVisibility() == View.VISIBLE && rightCenterImage.getVisibility() == View.VISIBLE) {
                        rightCenterBadge.setVisibility(View.VISIBLE);
                        rightCenterBadge.setText(s);
                    }
                    break;
                case TYPE_RIGHT_RIGHT:
                    if (rightRightContainer.getVisibility() == View.VISIBLE && rightRightImage.getVisibility() == View.VISIBLE) {
                        rightRightBadge.setVisibility(View.VISIBLE);
                        rightRightBadge.setText(s);
                    }
                    break;
            }

        } else {
            // Hiding uses the same visibility guard, so a badge whose slot is already hidden keeps
            // its current visibility value.
            switch (position) {
                case TYPE_LEFT:
                    if (leftContainer.getVisibility() == View.VISIBLE && leftImage.getVisibility() == View.VISIBLE) {
                        leftBadge.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_RIGHT_LEFT:
                    if (rightLeftContainer.getVisibility() == View.VISIBLE && rightLeftImage.getVisibility() == View.VISIBLE) {
                        rightLeftBadge.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_RIGHT_CENTER:
                    if (rightCenterContainer.getVisibility() == View.VISIBLE && rightCenterImage.getVisibility() == View.VISIBLE) {
                        rightCenterBadge.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_RIGHT_RIGHT:
                    if (rightRightContainer.getVisibility() == View.VISIBLE && rightRightImage.getVisibility() == View.VISIBLE) {
                        rightRightBadge.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * 重新显示中间标题文字
     */
    public void showCenterText() {
        // Text is reloaded only from centerTextRes; when that is 0, the text last set by
        // setYxTitleCenterTxt stays.
        centerText.setVisibility(View.VISIBLE);
        if (centerTextRes != 0) {
            centerText.setText(centerTextRes);
        }
    }

    /**
     * Full height is the title_bar_height_no_statusbar dimension, plus the status-bar height under
     * immersive mode: e.g. 48 px + 24 px = 72 px, with the spacer set to 24 px. It then shows
     * detailLayout and this view, undoing applyStatusBarMode and setTitleVisible(false).
     */
    public void initTitleBarHeight() {
        int titleBarHeight = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height_no_statusbar);
        if (AppSettings.immersiveStatusBar) {
            fakeStatusBar.setVisibility(View.VISIBLE);
            int statusBarHeight = DeviceUtils.getStatusBarHeight(getContext());
            fakeStatusBar.getLayoutParams().height = statusBarHeight;
            titleBar.getLayoutParams().height = titleBarHeight + statusBarHeight;
        } else {
            titleBar.getLayoutParams().height = titleBarHeight;
        }
        detailLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showDetailLayout() {
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题栏（中间按钮）
     *
     * @param resId 图片资源id
     */
    public void setCenterViewOfRightLL(int resId) {
        // Zero is ignored. The id is stored first, then the right group, this container and the
        // image are shown and the drawable is fetched from ComponentRegistry by id.
        if (resId != 0) {
            rightCenterImageRes = resId;
            rightLayout.setVisibility(View.VISIBLE);
            rightCenterContainer.setVisibility(View.VISIBLE);
            rightCenterImage.setVisibility(View.VISIBLE);
            rightCenterImage.setImageDrawable(ComponentRegistry.getInstance().getDrawable(resId));
            // Only an activity of this type receives the view, the "src" attribute name and the id
            // through dynamicAddSkinEnableView; with any other context the icon is set once and
            // nothing else is recorded.
            if (context instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) context).dynamicAddSkinEnableView(rightCenterImage, "src", rightCenterImageRes);
            }
        }
    }

    /**
     * 设置中间布局是否可见
     *
     * @param isVisibility 是否可见
     */
    public void setCenterViewOfRightLLVisible(boolean isVisibility) {
        // Hiding leaves rightLayout visible and keeps the drawable in place, so passing true later
        // brings back the same icon.
        if (isVisibility) {
            rightLayout.setVisibility(View.VISIBLE);
            rightCenterContainer.setVisibility(View.VISIBLE);
            rightCenterImage.setVisibility(View.VISIBLE);
        } else {
            rightCenterContainer.setVisibility(View.GONE);
            rightCenterImage.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左侧布局是否可见
     *
     * @param isVisibility 是否可见
     */
    public void setLeftViewImgOfLeftLLVisible(boolean isVisibility) {
        // Unlike the right-side variants, false also hides leftLayout; the badge visibility is
        // left untouched.
        if (isVisibility) {
            leftLayout.setVisibility(View.VISIBLE);
            leftContainer.setVisibility(View.VISIBLE);
            leftImage.setVisibility(View.VISIBLE);
        } else {
            leftLayout.setVisibility(View.GONE);
            leftContainer.setVisibility(View.GONE);
            leftImage.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题栏（左边按钮）
     *
     * @param resId 图片资源id
     */
    public void setLeftViewOfLeftLL(int resId) {
        // Only -1 is rejected; any other id, 0 included, is stored and its drawable fetched from
        // ComponentRegistry.
        if (resId != -1) {
            leftImageRes = resId;
            leftLayout.setVisibility(View.VISIBLE);
            leftContainer.setVisibility(View.VISIBLE);
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageDrawable(ComponentRegistry.getInstance().getDrawable(resId));
            if (context instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) context).dynamicAddSkinEnableView(leftImage, "src", leftImageRes);
            }
        }
    }

    /**
     * 设置标题栏（右边第一个按钮）
     *
     * @param resId 图片资源id
     */
    public void setLeftViewOfRightLL(int resId) {
        // Same steps as the centre setter: 0 is ignored, the id is stored, and the right group,
        // container and image are shown before the drawable is set.
        if (resId != 0) {
            rightLeftImageRes = resId;
            rightLayout.setVisibility(View.VISIBLE);
            rightLeftContainer.setVisibility(View.VISIBLE);
            rightLeftImage.setVisibility(View.VISIBLE);
            rightLeftImage.setImageDrawable(ComponentRegistry.getInstance().getDrawable(resId));
            if (context instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) context).dynamicAddSkinEnableView(rightLeftImage, "src", rightLeftImageRes);
            }
        }
    }

    /**
     * 设置右侧第一个布局是否可见
     *
     * @param isVisibility 是否可见
     */
    public void setLeftViewOfRightLLVisible(boolean isVisibility) {
        if (isVisibility) {
            rightLayout.setVisibility(View.VISIBLE);
            rightLeftContainer.setVisibility(View.VISIBLE);
            rightLeftImage.setVisibility(View.VISIBLE);
        } else {
            rightLeftContainer.setVisibility(View.GONE);
            rightLeftImage.setVisibility(View.GONE);
        }
    }

    /**
     * @param resId 背景资源id，-1 隐藏
     */
    public void setLeftViewTVOfLeftLLImg(int resId) {
        // -1 hides the label; any other id becomes its background, and the current text is left as
        // it is.
        if (resId != -1) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setBackgroundResource(resId);
        } else {
            leftText.setVisibility(View.GONE);
        }

    }

    /**
     * 动态设置左侧文字
     *
     * @param resId R.string.xxxx
     */
    public void setLeftViewTVOfLeftLLTxt(int resId) {
        // resId is a string resource; -1 hides the label instead, and its background is left as it
        // is.
        if (resId != -1) {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(resId);
        } else {
            leftText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左侧text是否可见
     *
     * @param isVisibility 是否可见
     */
    public void setLeftViewTVOfLeftLLVisible(boolean isVisibility) {
        if (isVisibility) {
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.GONE);
        }
    }


    /**
     * 设置标题栏（右边第三个按钮）
     *
     * @param resId 图片资源id
     */
    public void setRightViewOfRightLL(int resId) {
        // Right-most icon slot, the one animateRightImage, expandRightImage and collapseRightImage
        // rotate; 0 is ignored.
        if (resId != 0) {
            rightRightImageRes = resId;
            rightLayout.setVisibility(View.VISIBLE);
            rightRightContainer.setVisibility(View.VISIBLE);
            rightRightImage.setVisibility(View.VISIBLE);
            rightRightImage.setImageDrawable(ComponentRegistry.getInstance().getDrawable(resId));
            if (context instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) context).dynamicAddSkinEnableView(rightRightImage, "src", rightRightImageRes);
            }
        }
    }

    /**
     * 设置右侧布局是否可见
     *
     * @param isVisibility 是否可见
     */
    public void setRightViewOfRightLLVisible(boolean isVisibility) {
        if (isVisibility) {
            rightLayout.setVisibility(View.VISIBLE);
            rightRightContainer.setVisibility(View.VISIBLE);
            rightRightImage.setVisibility(View.VISIBLE);
        } else {
            rightRightContainer.setVisibility(View.GONE);
            rightRightImage.setVisibility(View.GONE);
        }
    }


    /**
     * 标题栏中间文字 设置文字
     *
     * @param text 标题文字
     */
    public void setYxTitleCenterTxt(String text) {
        // Sets a literal string without touching centerTextRes, so a later showCenterText puts the
        // XML text back when that id is non-zero.
        centerText.setVisibility(View.VISIBLE);
        centerText.setText(text);
    }


    /**
     * 标题栏中间内容（中间图片）
     *
     * @param resId 图片资源id
     */
    public void setYxTitleCenterPic(int resId) {
        centerText.setVisibility(View.VISIBLE);
        // The drawable comes from getResources() rather than ComponentRegistry and is not
        // registered for skinning. Bounds are a fixed 50x50 pixels, not scaled by density, and
        // setCompoundDrawables draws it to the left of the title using exactly those bounds.
        Drawable drawable = getResources().getDrawable(resId);
        /// 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, 50, 50);
        centerText.setCompoundDrawables(drawable, null, null, null); //设置左图标

    }
}
