/*
 * Shows a themed dialog with an icon, a title, a message and two text buttons, all inflated from
 * one layout when the dialog is built. The constructor inflates the views before setting them as
 * content, so the setters can be called right after construction. Each button runs the given
 * listener, if there is one, and then dismisses the dialog.
 */
package com.ralreno.oncon.app.team;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.R;

public class CreateTeamDialog extends Dialog {

    private View rootView;
    private ImageView imageView;
    private TextView titleView;
    private TextView content;
    private TextView leftBtn;
    private TextView rightBtn;
    private View btnDivider;

    public CreateTeamDialog(Context context) {
        // The one-argument constructor always applies the CommentDialog style.
        this(context, R.style.CommentDialog);
    }

    /**
     * Hides only the line between the two buttons; both buttons stay visible.
     */
    public void hideDivider() {
        btnDivider.setVisibility(View.GONE);
    }

    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.widget_createteam_popupwindow,
                null);

        // 图标
        this.imageView = (ImageView) this.rootView.findViewById(R.id.image);
        // 标题
        this.titleView = (TextView) this.rootView.findViewById(R.id.title);
        // 内容
        this.content = (TextView) this.rootView.findViewById(R.id.content);
        // 左侧按钮
        this.leftBtn = (TextView) this.rootView.findViewById(R.id.leftBtn);
        // 按钮之间的分隔线
        this.btnDivider = this.rootView.findViewById(R.id.btnDivider);
        // 右侧按钮
        this.rightBtn = (TextView) this.rootView.findViewById(R.id.rightBtn);

    }

    public void setContent(int resId) {
        content.setText(resId);
    }

    public void setImage(int id) {
        imageView.setImageResource(id);
    }

    /**
     * The listener may be null, and then a click only dismisses the dialog. A given listener runs
     * before dismiss is called.
     */
    public void setLeftButton(int btnStringId, final View.OnClickListener onClickListener) {
        //设置左侧按钮文字
        leftBtn.setText(btnStringId);
        //设置监听
        leftBtn.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            dismiss();
        });
    }

    public void setRightButton(int btnStringId, final View.OnClickListener onClickListener) {
        //设置右侧按钮文字
        rightBtn.setText(btnStringId);
        //设置监听
        rightBtn.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            dismiss();
        });
    }

    /**
     * Overrides Dialog's title handling so the text goes to the layout's own title view instead of
     * a window title.
     */
    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    protected CreateTeamDialog(Context context, int theme) {
        super(context, theme);
        // initViews must run first, because setContentView and the focus calls below need the
        // rootView it creates.
        initViews();
        this.setContentView(rootView);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
    }
}
