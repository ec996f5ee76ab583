package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 图片行：名称 + 图片（位图，或 setValueResourceId 给出的图片资源）
 */
public class SimpleImageViewEntry extends BaseSelfControlInfoEntry {
    private Bitmap bitmap;
    /** 行类型，"0" 为只读 */
    private String type;
    /** 图片文件路径 */
    private String path;
    private int valueResourceId;

    public SimpleImageViewEntry(String name, Bitmap bitmap, String type, String path, Context context) {
        super(name, context);
        this.bitmap = bitmap;
        this.type = type;
        this.path = path;
    }

    public void setValueResourceId(int valueResourceId) {
        this.valueResourceId = valueResourceId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.w_self_control_info_image_item, null);
        ((TextView) view.findViewById(R.id.sci_name_tv)).setText(name);
        ImageView image = (ImageView) view.findViewById(R.id.sci_value_iv);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else if (valueResourceId != 0) {
            image.setImageResource(valueResourceId);
        }
        return view;
    }
}
