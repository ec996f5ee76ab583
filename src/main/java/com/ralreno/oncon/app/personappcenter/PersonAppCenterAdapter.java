package com.ralreno.oncon.app.personappcenter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.adapter.AppcenterAdapter;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

import unnamed.MemberHelper;
import unnamed.UserSession;

/**
 * The rows of the personal app center: the app center's rows, where any other item is a text
 * entry (full row) instead of the closing spacer. A tap opens the app for the current member of
 * the current enterprise; a long press removes it from my apps and tells onFavoriteListener.
 */
public class PersonAppCenterAdapter extends AppcenterAdapter {

    public interface OnFavoriteListener {
        void onResult(boolean requestResult);
    }

    public static final int TYPE_TEXT = TYPE_SPACER;

    private final List<Object> items;
    public OnFavoriteListener onFavoriteListener;

    public PersonAppCenterAdapter(Context context, List<Object> items) {
        super(context, items);
        this.items = items;
        deleteListener = new DeleteListener() {
            @Override
            public void onDeleted(boolean succ) {
                if (onFavoriteListener != null) {
                    onFavoriteListener.onResult(succ);
                }
            }
        };
    }

    /** Rereads the member of the current enterprise that apps are opened for, and redraws. */
    public void refreshData() {
        currentMember = new MemberHelper(UserSession.getInstance().getUsername()).findByEnterCodeAndMobile(
                MyApplication.getInstance().settings.getEnterCode(), UserSession.getInstance().getMobile());
        notifyDataSetChanged();
    }

    /** A text entry is drawn as a category title is. */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType == TYPE_TEXT ? TYPE_CATEGORY : viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TEXT) {
            ((TextView) holder.itemView).setText(String.valueOf(items.get(position)));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
