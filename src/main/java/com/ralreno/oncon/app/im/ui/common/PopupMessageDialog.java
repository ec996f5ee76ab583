/*
 * Shows one popup at a time for a BaseMessage. showFor picks this dialog or TopMsgPopWindow from
 * the model's type, bindModel fills in the title, rounded image and optional confirm action, and
 * show() displays it and plays the model's audio url through AudioPlayer. Every dismissal, whether
 * from the cancel button, the back key or the confirm action, releases the player, decrements
 * MsgNotifier.mediaMsgCount and clears the static instance, so the next getInstance builds a fresh
 * dialog. The static lock guards both creation and showing.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.MsgNotifier;
import com.ralreno.oncon.app.im.util.AudioPlayer;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.glide.CornerTransform;

import unnamed.HtmlUtil;
import unnamed.DialogBoxMessage;
import unnamed.BaseMessageItem;
import unnamed.TopRightWindowMessage;
import unnamed.MsgTemplateView;
import unnamed.BaseMessage;

public class PopupMessageDialog extends Dialog {
    /**
     * Holds the live dialog; releaseState sets it back to null on dismiss.
     */
    protected static PopupMessageDialog instance = null;
    protected final static Object lock = new Object();

    private ImageView imageView;
    protected TextView confirmView;
    protected TextView cancelView;
    protected TextView titleView;
    protected View contentView;
    protected String content;
    protected BaseMessage model;
    /**
     * Created once per dialog in the constructor and released on dismiss.
     */
    protected AudioPlayer actionHelper;

    protected PopupMessageDialog(Context context) {
        this(context, R.style.CommentDialog);//拿到Dialog,并设置dialog的主题样式
    }

    /**
     * Returns null when no dialog has been created since the last dismiss.
     */
    public static PopupMessageDialog getCurrent() {
        return instance;
    }

    public BaseMessage getModel() {
        return model;
    }

    /**
     * Double-checked creation, so the first caller's context is kept for the dialog's whole life
     * and later contexts are ignored until a dismiss clears the instance.
     */
    public static PopupMessageDialog getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PopupMessageDialog(context);
                }
            }
        }
        return instance;
    }

    /**
     * Inflated with no parent. It must run before setContentView in the constructor, which uses
     * contentView.
     */
    protected void initViews() {
        //从布局文件得到contentView（View对象）
        contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.widget_ext50msg_popupwindow, null);
        titleView = contentView.findViewById(R.id.title);
        cancelView = contentView.findViewById(R.id.cancel);
        confirmView = contentView.findViewById(R.id.confirm);
        imageView = contentView.findViewById(R.id.image);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Synchronized on this dialog, not on the static lock. It runs on every dismiss() call.
     */
    private synchronized void releaseState() {
        if(actionHelper != null)
            actionHelper.release();
        MsgNotifier.mediaMsgCount--;
        instance = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        releaseState();
    }

    public void bindModel(BaseMessage model) {
        try {
            this.model = model;
            // Title and image stay empty for model types other than the two handled below.
            String title = "", image = "";
            if (model instanceof BaseMessageItem) {
                title = ((BaseMessageItem) model).title;
                // An empty title falls back to fallbackTitle.
                title = TextUtils.isEmpty(title)? ((BaseMessageItem) model).fallbackTitle : title;
                image = ((BaseMessageItem) model).imageUrl;
            } else if (model instanceof MsgTemplateView) {
                title = ((MsgTemplateView) model).templateContent.title;
                image = ((MsgTemplateView) model).templateContent.imageUrl;
            }
            content = HtmlUtil.unescape(StringUtils.nullToEmpty(title));
            // A 60-character title shows its first 50 characters plus "..."; a title of exactly 50
            // characters is shown whole.
            if (content.length() > 50)
                titleView.setText(content.substring(0, 50) + "...");//超过50个字符显示不全
            else
                titleView.setText(content);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_ext50msg_image)
                    .fitCenter().transform(new CornerTransform(10));
            // Loads through the application context, so the request follows the application's
            // lifecycle, not the activity's.
            Glide.with(MyApplication.getInstance())
                    .load(image)
                    .apply(options)
                    .into(imageView);
            // The confirm button shows only when the model has an action; clicking it runs the
            // model's onClick and then dismisses.
            if (model.hasAction()) {
                confirmView.setVisibility(View.VISIBLE);
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        model.onClick(v);
                        dismiss();
                    }
                });
            } else
                confirmView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.logThrowable(e);
        }
    }

    /**
     * Other model types fall back to an empty url and one play, and play is still called with
     * them.
     */
    private void showAction() {
        String url = "";
        int playTimes = 1;
        if (model instanceof BaseMessageItem) {
            url = ((BaseMessageItem) model).url;
            playTimes = ((BaseMessageItem) model).playTimes;
        } else if (model instanceof MsgTemplateView) {
            url = ((MsgTemplateView) model).templateContent.url;
            playTimes = ((MsgTemplateView) model).playTimes;
        }
        actionHelper.play(this.getContext(), url, playTimes);
    }

    /**
     * The window type comes from the model. MsgTemplateView chooses by viewType, and any unknown
     * type falls back to the centered dialog.
     */
    public static synchronized void showFor(BaseMessage model, Activity activity) {
        PopupMessageDialog instance;
        if (model instanceof DialogBoxMessage) {
            instance = PopupMessageDialog.getInstance(activity);
        } else if (model instanceof TopRightWindowMessage) {
            instance = TopMsgPopWindow.getInstance(activity);
        } else if (model instanceof MsgTemplateView) {
            MsgTemplateView item = (MsgTemplateView) model;
            if (TextUtils.equals("dialogbox", item.viewType))
                instance = PopupMessageDialog.getInstance(activity);
            else if (TextUtils.equals("window-top-right", item.viewType))
                instance = TopMsgPopWindow.getInstance(activity);
            else
                instance = PopupMessageDialog.getInstance(activity);
        } else {
            instance = PopupMessageDialog.getInstance(activity);
        }
        // The model is bound before show() so showAction reads the new one. If a dialog is already
        // showing, show() returns early: the new model is bound but its audio does not play.
        instance.bindModel(model);
        instance.show();
    }

    @Override
    public void show() {
        // isShowing is checked again inside the lock so two concurrent calls cannot both show the
        // dialog.
        if(isShowing())
            return;
        synchronized(lock) {
            if(isShowing())
                return;
            try {
                super.show();
                // Audio starts only after super.show() succeeds; any failure in either step is
                // logged, not thrown.
                showAction();
            } catch(Throwable e) {
                Log.logThrowable(e);
            }
        }
    }

    protected PopupMessageDialog(Context context ,int themeResId) {
        super(context,themeResId);
        // initViews must create contentView before it is set as the dialog's content.
        initViews();
        setContentView(contentView);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        actionHelper = new AudioPlayer();

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent key) {
                // The back key goes through the overridden dismiss, so state is released, and
                // returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

}
