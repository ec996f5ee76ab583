/*
 * Shows a rich link message as a dialog with a decoded title, a remotely loaded image, a cancel
 * control and a confirm control. Callers get the shared dialog through getInstance with an
 * Activity, call bindData with the message, then call show; confirming runs the message's own
 * click handling before closing, while cancelling only closes.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.HtmlUtil;
import unnamed.RichLinkMessage;

public class MsgPopupDialog extends Dialog {
    private View contentRoot;

    private FrameLayout popLayout;
    private ImageView imageView;
    private ImageView cancelView;
    private TextView titleView;
    private TextView confirmView;

    private String titleText;

    /**
     * Compared by reference in getInstance and cast to Activity in show, so it must be an
     * Activity.
     */
    private final Context ownerContext;

    private static MsgPopupDialog instance;
    /**
     * Guards both instance creation and the second isShowing check in show.
     */
    private static final Object lock = new Object();

    private MsgPopupDialog(Context context) {
        super(context, R.style.CommentDialog);
        ownerContext = context;
        initViews();
    }

    /**
     * The instance is created again whenever a different context is passed.
     */
    public static MsgPopupDialog getInstance(Context context){
        if(instance == null || instance.ownerContext != context){
            synchronized (lock){
                if(instance == null || instance.ownerContext != context){
                    instance = new MsgPopupDialog(context);
                }
            }
        }
        return instance;
    }

    private void initViews(){
        // Inflated with a null parent, so layout_ attributes on the layout's root are not applied.
        contentRoot = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_ext51msg_popupwindow, null);

        popLayout = contentRoot.findViewById(R.id.pop_layout);

        titleView = contentRoot.findViewById(R.id.title);
        cancelView = contentRoot.findViewById(R.id.cancel);
        confirmView = contentRoot.findViewById(R.id.confirm);
        imageView = contentRoot.findViewById(R.id.image);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(contentRoot);
        contentRoot.setFocusable(true);
        contentRoot.setFocusableInTouchMode(true);
    }

    public void bindData(final RichLinkMessage message){
        // Any exception while binding is logged as a warning, leaving whatever views were already
        // updated in place.
        try{
            titleText = HtmlUtil.decode(message.content);
            titleView.setText(titleText);

            RequestOptions options = new RequestOptions().placeholder(R.drawable.bg_ext51pop).fitCenter();
            options = options.transform(new com.ralreno.oncon.glide.CornerTransform(10));

            // Glide is given the application object, so the image request is not tied to the
            // owning Activity's lifecycle.
            Glide.with(MyApplication.getInstance())
                    .load(message.displayModel.imageUrl)
                    .apply(options)
                    .into(imageView);

            // The confirm listener is replaced on each bind, so it always acts on the most
            // recently bound message.
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.onClick(v);
                    dismiss();
                }
            });
        }
        catch (Exception e){
            Log.w(AppSettings.TAG, e.getMessage() ,e);
        }
    }

    @Override
    public void show() {
        if(isShowing()){
            return;
        }

        synchronized (lock){
            if(isShowing()){
                return;
            }

            ((Activity)ownerContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Executed through runOnUiThread, which runs at once on the main thread and
                    // posts otherwise, so show may be called from any thread; anything thrown by
                    // the real show is logged and swallowed.
                    try{ MsgPopupDialog.super.show(); }
                    catch (Throwable e){
                        Log.error(e);
                    }
                }
            });
        }
    }
}
