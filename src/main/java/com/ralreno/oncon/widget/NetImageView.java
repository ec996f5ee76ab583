package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;

/**
 * A zoomable page of an image viewer. The picture comes from its local file when that exists,
 * else from the file id, which is its URL. A tap shows or hides the viewer's title, told through
 * visibilityListener with this page's position.
 */
public class NetImageView extends FrameLayout implements View.OnClickListener {

    public interface VisibilityListener {
        void onVisibilityChanged(int position, int visibility);
    }

    public VisibilityListener visibilityListener;
    private final PhotoView photoView;
    private int position;
    private String filePath;
    private String fileId;
    private boolean titleShown = true;

    public NetImageView(Context context) {
        super(context);
        photoView = new PhotoView(context);
        photoView.setOnClickListener(this);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(int position, String filePath, String fileId) {
        this.position = position;
        this.filePath = filePath;
        this.fileId = fileId;
    }

    public void loadImage() {
        Object source = !TextUtils.isEmpty(filePath) && new File(filePath).exists() ? new File(filePath) : fileId;
        Glide.with(getContext()).load(source).into(photoView);
    }

    public void release() {
        photoView.setImageDrawable(null);
    }

    @Override
    public void onClick(View v) {
        titleShown = !titleShown;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(position, titleShown ? View.VISIBLE : View.GONE);
        }
    }
}
