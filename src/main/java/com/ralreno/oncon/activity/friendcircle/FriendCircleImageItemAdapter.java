/*
 * Binds each picture of a post to a fixed-height, center-cropped ImageView cell in a RecyclerView
 * grid, and opens the single-picture viewer when a cell is tapped. The owner of the grid calls
 * adjustHeight so the grid's height matches the picture count. The adapter keeps the list the
 * caller passed rather than a copy, so the item count and the grid height both follow that list's
 * current size.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.image.Fc_ImageBatchShowActivity;
import com.ralreno.oncon.glide.ImageLoader;

import java.util.List;

/**
 * The pictures of a post in its grid; a tap shows the picture (Fc_ImageBatchShowActivity).
 */
public class FriendCircleImageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept as given; both getItemCount and adjustHeight read its size.
     */
    private final List<PictureInfo> images;

    public FriendCircleImageItemAdapter(Context context, List<PictureInfo> images) {
        this.context = context;
        this.images = images;
    }

    /** Gives the grid the height its picture count needs (FriendCircleAdapter.getGridHeight). */
    public void adjustHeight(RecyclerView grid) {
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        // The height depends only on the picture count, so call this again after the list changes
        // size.
        params.height = FriendCircleAdapter.getGridHeight(images.size());
        grid.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are built in code: each fills the width of its span and takes its height from
        // fc_item_gv_item_iv_h.
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.fc_item_gv_item_iv_h)));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PictureInfo picture = images.get(position);
        // The cast relies on onCreateViewHolder always creating an ImageView; both the small and
        // the source URL go to ImageLoader, with defaultpic as the placeholder.
        ImageLoader.loadImage(context, picture.smallUrl, picture.srcUrl, R.drawable.defaultpic, (ImageView) holder.itemView);
        // The listener is set again on every bind, so a recycled cell opens the picture now bound
        // to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Fc_ImageBatchShowActivity.class);
                // These keys are the ones Fc_ImageBatchShowActivity reads: the local path first,
                // with srcUrl as the file id.
                intent.putExtra("filepath", picture.path);
                intent.putExtra("fileid", picture.srcUrl);
                context.startActivity(intent);
            }
        });
    }
}
