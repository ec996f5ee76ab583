/*
 * Shows each face in the list as centered, padded text taken from its text resource.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.data.GifFaceData;

import java.util.List;

/** The built-in entries of a face bar, each shown by its text resource. */
public class FaceAdapter extends EntryListAdapter<GifFaceData> {

    public FaceAdapter(Context context, List<GifFaceData> faces) {
        super(context, faces);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = textRow(convertView, 10);
        // Gravity is set on every bind because textRow only sets padding on a reused view.
        view.setGravity(Gravity.CENTER);
        view.setText(list.get(position).text_ResourceID);
        return view;
    }
}
