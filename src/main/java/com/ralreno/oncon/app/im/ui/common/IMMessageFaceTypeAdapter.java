/*
 * Supplies the horizontal strip of face categories, showing one GifFaceData per row as an icon.
 * Default sets draw from an app drawable; others load by file name from a remote URL with a local
 * path. bind stores the row's index as the R.id.position tag, and the click listener, set once per
 * holder, reads that tag back to report the tapped index through an
 * AdapterView.OnItemClickListener. bind compares each row against the shared selectedPosition to
 * draw the highlight. setSelectedPosition only stores the index, so the highlight moves when rows
 * are bound again.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.ImageLoaderManager;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.util.FaceUtils;
import com.ralreno.oncon.data.GifFaceData;

import java.util.ArrayList;

public class IMMessageFaceTypeAdapter extends RecyclerView.Adapter<IMMessageFaceTypeAdapter.FaceViewHolder> {
    private ArrayList<GifFaceData> faces;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Index of the highlighted category; starts on the first row.
     */
    private int selectedPosition = 0;
    public IMMessageFaceTypeAdapter(Context context, ArrayList<GifFaceData> faces) {
        this.faces = faces;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows and onBindViewHolder
        // is never reached.
        return (null == faces) ? 0 : faces.size();
    }

    public Object getItem(int position) {
        // Returns null for a null list or any index outside 0..size-1 rather than throwing.
        if (faces == null || position < 0 || position >= faces.size()) {
            return null;
        } else {
            return faces.get(position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public ArrayList<GifFaceData> getFaces(){
        return faces;
    }


    @Override
    public void onBindViewHolder(FaceViewHolder holder, int position) {
        holder.bind(faces.get(position), position);
    }

    @Override
    public FaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.message_horizontial_listview_item, parent, false);
        return new FaceViewHolder(itemView);
    }

    class FaceViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public FaceViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.message_class_face);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the index written by bind, so the reported position follows the
                    // holder's latest binding.
                    int position = (int) view.getTag(R.id.position);
                    if(itemClickListener != null){
                        // There is no AdapterView here, so the parent is passed as null and the id
                        // as -1.
                        itemClickListener.onItemClick(null, itemView, position, -1);
                    }
                }
            });
        }

        public void bind(GifFaceData data, int position){
            itemView.setTag(R.id.position, position);
            // Special entries show the add icon and are never highlighted, whatever
            // selectedPosition holds.
            if (data.isSpec) {
                imageView.setImageResource(R.drawable.icon_add);
                imageView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                if (selectedPosition == position) {
                    imageView.setBackgroundResource(R.drawable.app_im_face_bar_type_item_bg_selected);
                } else {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                }

                String image_name = data.image_name;
                // Drops everything from the first dot on, e.g. "smile.gif" becomes "smile".
                if (image_name.indexOf(".") != -1) {
                    image_name = image_name.substring(0, image_name.indexOf("."));
                }
                if (data.isDefault()) {
                    int resId = EmojiResolver.getFaceResId(image_name);
                    // A negative id means the resolver has no drawable for that name, so the
                    // loading image is shown instead.
                    if (resId > -1) {
                        imageView.setImageResource(resId);
                    } else {
                        imageView.setImageResource(R.drawable.face_loading);
                    }

                } else {
                    // Non-default faces are rebuilt as name plus extension_name, and that file
                    // name is appended to FACE_DIR for the local path and to suburl for the
                    // download URL.
                    String fileName = image_name.concat(".").concat(data.extension_name);
                    String fileFullPath = FaceUtils.FACE_DIR.concat(fileName);
                    String url = data.suburl.concat(fileName);
                    ImageLoaderManager.getInstance().loadImage(url, fileFullPath,
                            imageView, false, fileName);
                }
            }
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
