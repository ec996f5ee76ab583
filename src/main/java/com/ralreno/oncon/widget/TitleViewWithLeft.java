/*
 * A title bar with a right-side view and two left-side text views, each shown or hidden by whether
 * it has text or a background image. The attribute-reading constructors load initial text and
 * image resources from XML before initViews inflates the layout and applies them, so the fields
 * must be set first. Later setters change backgrounds and visibility at once, but text for the
 * first left view and the right view goes through MessageHandler and is applied when the queued
 * message is handled. When the context is a BaseActivity, each background resource is also
 * registered with it under "background" so skin changes can restyle that view.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.feng.skin.manager.base.BaseActivity;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;

public class TitleViewWithLeft extends RelativeLayout {

    /**
     * A value of 0 means no image; initViews hides a side only when both its image and its text
     * are empty.
     */
    protected Integer leftImageRes = 0, rightImageRes = 0;

    protected String rightValue = "";

    protected String leftValue = "";

    protected String leftValue2 = "";

    protected LinearLayout titleContainer;

    protected TextView rightView, leftView1, leftView2;

    private Context context;

    private RelativeLayout titleBarLayout;

    private View statusBarView;

    private static final int MSG_LEFT_TEXT=0;
    private static final int MSG_RIGHT_TEXT=1;

    /**
     * Created by the field initializer with Handler's no-argument constructor, so it is bound to
     * the Looper of the thread that constructs this view.
     */
    private MessageHandler handler=new MessageHandler();

    public TitleViewWithLeft(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout's children here, which is why the
        // findViewById calls below can locate them.
        LayoutInflater.from(getContext()).inflate(R.layout.common_title_left, this);
        titleBarLayout = findViewById(R.id.common_title_RL);
        statusBarView = findViewById(R.id.fake_status_bar);
        // Show the placeholder status bar and grow the title bar to cover it
        if (AppSettings.showFakeStatusBar) {
            statusBarView.setVisibility(View.VISIBLE);
            titleBarLayout.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height_has_statusbar);
        }
        leftView1 = findViewById(R.id.common_title_left_TV_left1);
        leftView2 = findViewById(R.id.common_title_left_TV_left2);
        rightView = findViewById(R.id.common_title_left_TV_right);

        // For example, rightValue "Save" with rightImageRes 0 sets the text, skips the background
        // and shows the view; empty text with image 0 hides it.
        if (StringUtils.isEmpty(rightValue) && rightImageRes == 0) {
            rightView.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(rightValue)) {
                rightView.setText(rightValue);
            }
            if (rightImageRes != 0) {
                rightView.setBackgroundResource(rightImageRes);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dynamicAddSkinEnableView(rightView, "background", rightImageRes);
                }
            }
            rightView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(leftValue) && leftImageRes == 0) {
            leftView1.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(leftValue)) {
                leftView1.setText(leftValue);
            }
            if (leftImageRes != 0) {
                leftView1.setBackgroundResource(leftImageRes);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dynamicAddSkinEnableView(leftView1, "background", leftImageRes);
                }
            }
            leftView1.setVisibility(View.VISIBLE);
        }
        // The second left view carries text only, so empty text alone is enough to hide it.
        if (!StringUtils.isEmpty(leftValue2)) {
            leftView2.setText(leftValue2);
            leftView2.setVisibility(View.VISIBLE);
        } else {
            leftView2.setVisibility(View.GONE);
        }

    }

    public TextView getRightView() {
        return rightView;
    }

    public void setLeftImageOnClickListener(OnClickListener l) {
        leftView1.setOnClickListener(l);
    }

    /**
     * Sets the background, shows the view and registers the resource for skinning, all
     * immediately.
     */
    public void setLeftImg(int res) {
        this.leftImageRes = res;
        if (leftView1 != null) {
            leftView1.setBackgroundResource(leftImageRes);
            leftView1.setVisibility(View.VISIBLE);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).dynamicAddSkinEnableView(leftView1, "background", leftImageRes);
            }
        } else {
            leftView1.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility changes at once but the text is queued, so until the message is handled the view
     * shows its previous text.
     */
    public void setLeftValue(String value) {
        leftValue = value;
        if (leftView1 != null) {
            handler.obtainMessage(MSG_LEFT_TEXT,0,0,value).sendToTarget();
            leftView1.setVisibility(View.VISIBLE);
        } else {
            leftView1.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Unlike setLeftValue, this sets the text directly instead of queueing it, so it applies at
	 * once and leaves leftValue2 unchanged.
	 */
	public void setLeftValue2(String value){
		if (leftView2 != null) {
			leftView2.setText(value);
			leftView2.setVisibility(View.VISIBLE);
		} else {
			leftView2.setVisibility(View.INVISIBLE);
		}
	}

    public void setRightImageOnClickListener(OnClickListener l) {
        rightView.setOnClickListener(l);
    }

    /**
     * Unlike setLeftImg, this has no null check and uses rightView directly.
     */
    public void setRightImg(int res) {
        this.rightImageRes = res;
        rightView.setBackgroundResource(rightImageRes);
        rightView.setVisibility(View.VISIBLE);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dynamicAddSkinEnableView(rightView, "background", rightImageRes);
        }
    }

    /**
     * Same queued text path as setLeftValue, using MSG_RIGHT_TEXT.
     */
    public void setRightValue(String value) {
        rightValue = value;
        if (rightView != null) {
            handler.obtainMessage(MSG_RIGHT_TEXT,0,0,value).sendToTarget();
            rightView.setVisibility(View.VISIBLE);
        } else {
            rightView.setVisibility(View.GONE);
        }
    }

    public TitleViewWithLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read into the fields before initViews runs, because initViews decides
        // visibility from them; the TypedArray is recycled once the values are copied out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleViewAttrs);
        rightImageRes = typedArray.getResourceId(R.styleable.TitleViewAttrs_rightImageSrc, 0);
        leftImageRes = typedArray.getResourceId(R.styleable.TitleViewAttrs_leftImageSrc, 0);
        rightValue = typedArray.getString(R.styleable.TitleViewAttrs_rightValue);
        leftValue = typedArray.getString(R.styleable.TitleViewAttrs_leftValue);
		leftValue2 = typedArray.getString(R.styleable.TitleViewAttrs_leftValue2);
        typedArray.recycle();
        initViews(context);
    }

    /**
     * Same attribute loading as the two-argument constructor, with defStyle passed on to
     * RelativeLayout.
     */
    public TitleViewWithLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleViewAttrs);
        rightImageRes = typedArray.getResourceId(R.styleable.TitleViewAttrs_rightImageSrc, 0);
        leftImageRes = typedArray.getResourceId(R.styleable.TitleViewAttrs_leftImageSrc, 0);
        rightValue = typedArray.getString(R.styleable.TitleViewAttrs_rightValue);
        leftValue = typedArray.getString(R.styleable.TitleViewAttrs_leftValue);
		leftValue2 = typedArray.getString(R.styleable.TitleViewAttrs_leftValue2);
        typedArray.recycle();
        initViews(context);
    }

    /**
     * Applies queued text on the handler's thread; msg.obj is cast to String and passed through
     * StringUtils.toDisplayString before it is shown.
     */
    private class MessageHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other what value is ignored.
            switch (msg.what){
                case MSG_LEFT_TEXT:
                    leftView1.setText(StringUtils.toDisplayString((String) msg.obj));
                    break;
                case MSG_RIGHT_TEXT:
                    rightView.setText(StringUtils.toDisplayString((String) msg.obj));
                    break;
            }
        }
    }
}
