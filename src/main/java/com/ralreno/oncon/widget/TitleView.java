/*
 * Inflates common_title into itself and keeps public references to its parts so callers can change
 * them directly. The two- and three-argument constructors read XML attributes (images and texts)
 * before inflating and apply them once the views exist. The right text view also serves as an
 * image button: setRightImg empties its text and uses the image as its background. When the
 * context passed in implements OnClickListener, it gets the clicks of the back area, both right
 * views, the title area and the tabs, and must tell them apart by the view it receives.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.R;

/**
 * The common title bar: back on the left, the title in the middle, up to two text/image buttons
 * on the right. Clicks on its buttons go to the hosting context when it is an OnClickListener.
 */
public class TitleView extends RelativeLayout {

    public RelativeLayout titleLayout;
    /**
     * leftView is the back area and leftIcon the icon inside it; statusBarView is the spacer shown
     * when there is a fake status bar.
     */
    public View leftView, leftIcon, statusBarView;
    public TextView titleTextView, rightTextView, rightTextView2, rightButton, actionText, tab1, tab2;
    public ImageView rightImage, noDisturbIcon, titleIcon, loadingV, actionImage;
    public LinearLayout actionLayout;

    /**
     * Filled from XML, where 0 or null means the attribute was not given; setRightImg and
     * setRightValue update the right-hand pair later.
     */
    protected int leftImageRes, rightImageRes;
    protected String rightValue, leftValue;

    public TitleView(Context context) {
        super(context);
        // This constructor skips readAttrs, so the resource ids stay 0 and the texts null, and
        // nothing from XML is applied.
        initViews(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(context, attrs);
        initViews(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttrs(context, attrs);
        initViews(context);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleViewAttrs);
        rightImageRes = a.getResourceId(R.styleable.TitleViewAttrs_rightImageSrc, 0);
        leftImageRes = a.getResourceId(R.styleable.TitleViewAttrs_leftImageSrc, 0);
        rightValue = a.getString(R.styleable.TitleViewAttrs_rightValue);
        leftValue = a.getString(R.styleable.TitleViewAttrs_leftValue);
        // The TypedArray is recycled once all four values have been copied out.
        a.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_title, this);
        titleLayout = findViewById(R.id.common_title_RL);
        statusBarView = findViewById(R.id.fake_status_bar);
        leftView = findViewById(R.id.common_title_TV_left_ll);
        leftIcon = findViewById(R.id.common_title_TV_left);
        titleTextView = findViewById(R.id.common_title_TV_center);
        rightTextView = findViewById(R.id.common_title_TV_right);
        rightTextView2 = findViewById(R.id.common_title_TV_right2);
        // rightButton is a second name for rightTextView, not a separate view.
        rightButton = rightTextView;
        rightImage = findViewById(R.id.common_title_right_iv);
        noDisturbIcon = findViewById(R.id.common_title_IV_center);
        titleIcon = findViewById(R.id.common_title_title_icon);
        loadingV = findViewById(R.id.common_title_loading);
        actionLayout = findViewById(R.id.common_title_action_ll);
        actionImage = findViewById(R.id.common_title_action_iv);
        actionText = findViewById(R.id.common_title_action_tv);
        tab1 = findViewById(R.id.common_title_Tex_1);
        tab2 = findViewById(R.id.common_title_Tex_2);
        if (AppSettings.showFakeStatusBar) {
            statusBarView.setVisibility(View.VISIBLE);
            // The height is changed on the existing layout params during construction, so the
            // first layout already uses the taller bar.
            titleLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.title_bar_height_has_statusbar);
        }
        // The left image becomes leftIcon's background, not an image source.
        if (leftImageRes != 0) leftIcon.setBackgroundResource(leftImageRes);
        // leftValue fills the centered title; there is no separate left label.
        if (!TextUtils.isEmpty(leftValue)) titleTextView.setText(leftValue);
        // Both right views start hidden and show only when an image or a text is given. When both
        // are given, the text is set last and is drawn over the image background.
        rightTextView.setVisibility(View.GONE);
        rightTextView2.setVisibility(View.GONE);
        if (rightImageRes != 0) setRightImg(rightImageRes);
        if (!TextUtils.isEmpty(rightValue)) setRightValue(rightValue);
        // Only the context's own type is checked; otherwise these views have no click listener
        // until a caller sets one.
        if (context instanceof OnClickListener) {
            OnClickListener l = (OnClickListener) context;
            leftView.setOnClickListener(l);
            leftIcon.setOnClickListener(l);
            rightTextView.setOnClickListener(l);
            rightTextView2.setOnClickListener(l);
            findViewById(R.id.common_title_TV_center_linear).setOnClickListener(l);
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public String getCenterValue() {
        // Returns whatever the title shows now, which may be leftValue from XML.
        return titleTextView.getText().toString();
    }

    public TextView getRightView() {
        return rightTextView;
    }

    public TextView getRightView2() {
        return rightTextView2;
    }

    public void setBG(int res) {
        titleLayout.setBackgroundResource(res);
    }

    public void setTitleShadow(float radius, float dx, float dy, int colorRes) {
        titleTextView.setShadowLayer(radius, dx, dy, getResources().getColor(colorRes));
    }

    /**
     * Sets the listener on both the back area and its icon, since either one may receive the
     * touch.
     */
    public void setLeftImageOnClickListener(OnClickListener l) {
        leftView.setOnClickListener(l);
        leftIcon.setOnClickListener(l);
    }

    public void setLeftImgVisible(boolean visible) {
        // INVISIBLE keeps the back area's space in the layout.
        leftView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightImg(int res) {
        rightImageRes = res;
        // The text is emptied so only the background image shows; the image is also kept in
        // rightImageRes.
        rightTextView.setText("");
        rightTextView.setBackgroundResource(res);
        rightTextView.setVisibility(View.VISIBLE);
    }

    public void setRightImgVisible(boolean visible) {
        rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The group chat shows an image view on the right in place of the text button. */
    public void setRightImgVisible4IM(boolean visible) {
        // The sense is the reverse of setRightImgVisible: true hides the text button.
        rightTextView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setRight2Img(int res) {
        // Unlike setRightImg, this leaves rightTextView2's text as it is.
        rightTextView2.setBackgroundResource(res);
        rightTextView2.setVisibility(View.VISIBLE);
    }

    public void setRightValue(String value) {
        rightValue = value;
        rightTextView.setText(value);
        rightTextView.setVisibility(View.VISIBLE);
    }

    public void setRight(boolean visible, String value) {
        // setRightValue always makes the view visible, and the second call then sets its final
        // state: setRight(false, "Done") stores the text but keeps the view hidden.
        setRightValue(value);
        setRightValueVisible(visible);
    }

    public void setRightValueVisible(boolean visible) {
        rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightValue2Visible(boolean visible) {
        rightTextView2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Two tabs in place of the title; the hosting activity handles their clicks by id. */
    public void setTabTexts(String text1, String text2) {
        titleTextView.setVisibility(View.GONE);
        tab1.setText(text1);
        tab2.setText(text2);
        tab1.setVisibility(View.VISIBLE);
        tab2.setVisibility(View.VISIBLE);
        // The tabs get the context's listener only here, not in initViews.
        if (getContext() instanceof OnClickListener) {
            tab1.setOnClickListener((OnClickListener) getContext());
            tab2.setOnClickListener((OnClickListener) getContext());
        }
    }

    /** Shows the bar, with the status bar space above it when keepStatusBar. */
    public void showTitle(boolean keepStatusBar) {
        setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        // Passing false hides the spacer even when AppSettings.showFakeStatusBar turned it on.
        statusBarView.setVisibility(keepStatusBar ? View.VISIBLE : View.GONE);
    }

    /** Hides the bar but leaves the status bar space on screen. */
    public void hideTitleKeepStatusBar() {
        // statusBarView is not touched, so it keeps its last state; after showTitle(false), for
        // example, it stays GONE.
        titleLayout.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }
}
