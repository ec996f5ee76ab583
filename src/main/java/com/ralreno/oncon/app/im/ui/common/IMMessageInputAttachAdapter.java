/*
 * Lists the attachments queued in the message input, choosing an image, video or generic file row
 * for each FileInfo. Each row shows upload progress over itself. Each holder owns an
 * UploadListener, registered with the shared upload manager while its item has no url and removed
 * once the item has a url, finishes or fails. Upload callbacks only match ids and forward
 * progress, completion or error to the holder's Handler. That Handler updates the mask and
 * percentage, or removes the failed item through OnDeleteListener and shows a toast. File rows
 * also size their name, size and content widths from the screen width and dimension resources.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.FileInfo;
import com.ralreno.core.util.FileUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.util.MessageUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.glide.CornerTransform;

import java.util.List;

import unnamed.ChatOperationController;
import unnamed.UploadListener;

public class IMMessageInputAttachAdapter extends RecyclerView.Adapter<IMMessageInputAttachAdapter.AttachViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<FileInfo> items;
    /**
     * View types shared by getItemViewType and onCreateViewHolder; anything neither image nor
     * video is a file.
     */
    private final static int TYPE_IMAGE = 1;
    private final static int TYPE_VIDEO = 2;
    private final static int TYPE_FILE = 3;
    /**
     * Shows the upload error toasts raised by the holders' handlers.
     */
    private ChatOperationController toastHelper;
    OnDeleteListener listener;

    public IMMessageInputAttachAdapter(Context context, List<FileInfo> items){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.toastHelper = new ChatOperationController(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FileInfo item = items.get(position);
        // Image is tested first, so an item reporting both counts as an image.
        if (item.isImage()){
            return TYPE_IMAGE;
        } else if (item.isVideo()) {
            return TYPE_VIDEO;
        }
        return TYPE_FILE;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the index, so an item's id changes when items before it are removed.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull AttachViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.bind(items.get(position), position);
    }

    @NonNull
    @Override
    public AttachViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (TYPE_IMAGE == viewType){
            return new ImageViewHolder(inflater.inflate(R.layout.app_im_message_input_attach_image_item, parent, false));
        } else if (TYPE_VIDEO == viewType){
            return new VideoViewHolder(inflater.inflate(R.layout.app_im_message_input_attach_video_item, parent, false));
        }
        return new FileViewHolder(inflater.inflate(R.layout.app_im_message_input_attach_file_item, parent, false));
    }

    class AttachViewHolder extends RecyclerView.ViewHolder{
        FileInfo attachItem;
        /**
         * Index from the last bind, used by both the delete button and the error path.
         */
        int position;
        private static final int MSG_PROGRESS = 1;
        private static final int MSG_UPLOADED = 2;
        private static final int MSG_ERROR = 3;
        /**
         * Bound to the Looper of the thread that constructs the holder, which for RecyclerView is
         * the UI thread, so upload callbacks touch views only through these messages.
         */
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_PROGRESS:
                        try {
                            // obj is {total, uploaded}, in that order.
                            Long[] lo = (Long[]) msg.obj;
                            uploadMask.setVisibility(View.VISIBLE);
                            // E.g. 512 of 2048 bytes gives 25%; a finished upload shows 99% until
                            // MSG_UPLOADED hides the text. A zero total throws and is caught
                            // below.
                            long percent = lo[1] * 100 / lo[0];
                            if (percent >= 100) {
                                percent = 99;
                            }
                            progressText.setText(percent + "%");
                            progressText.setVisibility(View.VISIBLE);
                        }catch (Throwable e){
                            Log.printStackTrace(e);
                        }
                        break;
                    case MSG_UPLOADED:
                        uploadMask.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        break;
                    case MSG_ERROR:
                        // The failed item is removed before the toast, using the holder's stored
                        // position.
                        if (listener != null) {
                            listener.onDelete(position);
                        }
                        String data[] = (String[]) msg.obj;
                        // Local failures show only the message; others show the generic upload
                        // error followed by code:message.
                        if (TextUtils.equals("Res_Fail_Local", data[0])) {
                            toastHelper.toastToMessage(data[1]);
                        } else {
                            toastHelper.toastToMessage(context
                                    .getString(R.string.app_im_attach_upload_error)
                                    + "\n" + data[0] + ":" + data[1]);
                        }
                        break;
                }
            }
        };
        LinearLayout contentLayout;
        ImageView imageView;
        ImageView deleteButton;
        View uploadMask;
        TextView progressText;
        UploadListener uploadListener;
        public AttachViewHolder(View itemView){
            super(itemView);

            contentLayout = itemView.findViewById(R.id.content);
            imageView = itemView.findViewById(R.id.image);
            deleteButton = itemView.findViewById(R.id.del);
            uploadMask = itemView.findViewById(R.id.upload_mask);
            progressText = itemView.findViewById(R.id.upload_progress);

            // The adapter's listener field is read at click time, so a listener set after the
            // holders exist is still used.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onDelete(position);
                    }
                }
            });

            uploadListener = new UploadListener() {

                @Override
                public void onError(String uuid, String errorCode, String errorMsg) {
                    // Errors match the bound item's primary or secondary upload id; attachItem
                    // changes on rebind, so callbacks for an item no longer shown here are
                    // ignored.
                    if(attachItem != null && (attachItem.matchesUploadId(uuid) || attachItem.matchesSecondaryUploadId(uuid))){
                        ImCoreManager.getInstance().getUploadManager2().removeUploadListener(uploadListener);
                        handler.obtainMessage(MSG_ERROR, new String[]{errorCode, errorMsg}).sendToTarget();
                    }
                }

                @Override
                public void onUploaded(String uuid, String fileURL, String extension) {
                    if( attachItem != null && attachItem.matchesUploadId(uuid)) {
                        // Storing the url marks the item as uploaded, so its next bind takes the
                        // no-progress branch.
                        attachItem.url = fileURL;
                        ImCoreManager.getInstance().getUploadManager2().removeUploadListener(uploadListener);
                        handler.sendEmptyMessage(MSG_UPLOADED);
                    }
                }

                @Override
                public void onUploading(String uuid, long uploaded, long total) {
                    // Progress is tracked only for the primary upload id.
                    if( attachItem != null && attachItem.matchesUploadId(uuid)) {
                        handler.obtainMessage(MSG_PROGRESS, new Long[]{total, uploaded}).sendToTarget();
                    }
                }
            };
        }

        public void bind(FileInfo item, int position){
            this.attachItem = item;
            this.position = position;
            // An empty url means the upload is pending: the mask starts at 0% of item.size and the
            // listener is registered for updates.
            if(TextUtils.isEmpty(item.url)){
                // Posted through the handler rather than set directly, so the first display goes
                // through the same code as later progress.
                handler.obtainMessage(MSG_PROGRESS, new Long[]{item.size, 0l}).sendToTarget();
                ImCoreManager.getInstance().getUploadManager2().addUploadListener(uploadListener);
            } else {
                // Unregisters in case this holder was last bound to an item that was still
                // uploading.
                ImCoreManager.getInstance().getUploadManager2().removeUploadListener(uploadListener);
                uploadMask.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        }
    }

    class FileViewHolder extends AttachViewHolder {
        TextView fileNameView;
        TextView fileSizeView;

        public FileViewHolder(View itemView) {
            super(itemView);
            fileNameView = itemView.findViewById(R.id.filename);
            fileSizeView = itemView.findViewById(R.id.filesize);

            // Available width is the screen width minus input and attach paddings and the delete
            // button; the name view gets this or its max-width dimension, whichever is smaller.
            int layoutWidth = DeviceUtils.getScreenWidth(context) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_layout_padding_left) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_layout_padding_right) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_padding_left) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_padding_right) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_delete_width);

            fileNameView.getLayoutParams().width = Math.min(layoutWidth,
                    context.getResources().getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_file_name_max_width));
        }

        @Override
        public void bind(FileInfo item, int position) {
            super.bind(item, position);
            // Lowercasing hands the icon lookup one case, so "PDF" and "pdf" map alike.
            String fileExt = FileUtils.getExtension(item.fileName).toLowerCase();
            imageView.setImageResource(MessageUtils.getFileIconRes(fileExt));
            fileNameView.setText(item.fileName);
            fileSizeView.setText(MessageUtils.formatFileSize(item.size));
            // Runs after the text is set, so the measurement uses this item's name and size.
            adjustFileWidths();
        }

        private void adjustFileWidths() {
            // Same as the constructor's width, but also minus the icon width and its margins,
            // leaving the room for the text column.
            int layoutWidth = DeviceUtils.getScreenWidth(context) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_layout_padding_left) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_layout_padding_right) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_padding_left) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_padding_right) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_file_image_width) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_file_image_margin_left) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_file_name_layout_margin_left) - context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_delete_width);

            float nameWidth = MessageUtils.measureTextWidth(fileNameView);
            float sizeWidth = MessageUtils.measureTextWidth(fileSizeView);
            // Each text view gets its measured width capped at that room: with 500 px of room, a
            // 620 px name gets 500 and an 80 px size gets 80.
            int fileNameMeasuredWidth = (int)Math.min(nameWidth, layoutWidth);
            int fileSizeMeasuredWidth = (int)Math.min(sizeWidth, layoutWidth);

            fileNameView.getLayoutParams().width = fileNameMeasuredWidth;
            fileSizeView.getLayoutParams().width = fileSizeMeasuredWidth;

            // Row and mask share one width, icon plus margins plus the wider text plus the delete
            // button, so the mask covers the whole row.
            int maxValue = Math.max(fileNameMeasuredWidth, fileSizeMeasuredWidth);
            int layoutMaxWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_file_image_width) + context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_file_image_margin_left) + context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_file_name_layout_margin_left) + maxValue + context.getResources()
                    .getDimensionPixelSize(R.dimen.app_im_message_input_attach_item_delete_width);

            contentLayout.getLayoutParams().width = layoutMaxWidth;
            uploadMask.getLayoutParams().width = layoutMaxWidth;
        }
    }

    class ImageViewHolder extends AttachViewHolder{
        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(FileInfo item, int position) {
            super.bind(item, position);
            // Center crop first, then 8dp rounded corners; the placeholder shows until the load
            // finishes.
            int radius = context.getResources().getDimensionPixelSize(R.dimen.dp8);
            MultiTransformation multi = new MultiTransformation(new CenterCrop(), new CornerTransform(radius));

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_image)
                    .transform(multi);

            // Uses the application context, so the request is tied to the application's lifecycle
            // rather than an Activity's.
            Glide.with(MyApplication.getInstance()).load(item.path)
                    .apply(options)
                    .into(imageView);
        }
    }

    class VideoViewHolder extends AttachViewHolder{

        public VideoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(FileInfo item, int position) {
            // Same request as the image row, applied to the video file's path.
            super.bind(item, position);
            int radius = context.getResources().getDimensionPixelSize(R.dimen.dp8);
            MultiTransformation multi = new MultiTransformation(new CenterCrop(), new CornerTransform(radius));

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_image)
                    .transform(multi);

            Glide.with(MyApplication.getInstance()).load(item.path)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * The upload error path passes the position stored by the last bind of the failed item's holder.
     */
    public interface OnDeleteListener {
        /**
         * The delete button passes the same stored index.
         */
        void onDelete(int position);
    }
}
