/*
 * Feeds a RecyclerView with clickable parameter chips. Each chip is built from a key in a list and
 * labelled from the value stored under that key in a map. The adapter keeps the caller's list and
 * map rather than copies, so the owning view changes them and then calls notifyDataSetChanged to
 * refresh the labels. Clicks report the bound key to a ParamListener, which decides what picker to
 * open.
 */
package com.ralreno.oncon.app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.HashMap;
import java.util.List;

public class MainSearchParamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Same list object that the owning view clears and refills; item order follows it.
     */
    List<String> params;
    /**
     * Same map as the view's searchParamValues; a key that is present marks its chip as selected.
     */
    HashMap<String, Object> values;
    ParamListener listener;


    public MainSearchParamAdapter(Context context, List<String> params, HashMap<String, Object> values, ParamListener listener) {
        this.context = context;
        this.params = params;
        this.values = values;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return params != null ? params.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ParamViewHolder) holder).bindParam(params.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder is a ParamViewHolder, so the cast in onBindViewHolder holds.
        View view = LayoutInflater.from(context).inflate(R.layout.app_search_main_param_item, parent, false);
        return new ParamViewHolder(view);
    }


    /**
     * Receives the key of the chip that was clicked.
     */
    public interface ParamListener {
        void onParamSelected(String key);
    }

    /**
     * Inner class, so it reads the enclosing adapter's values map and listener.
     */
    class ParamViewHolder extends RecyclerView.ViewHolder {

        public TextView labelView;
        public String key;

        public ParamViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.param_item);
            // The key is read when the click happens, so a recycled holder reports whatever key it
            // was last bound to.
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParamListener listener = outerAdapter().listener;
                    if (listener != null) listener.onParamSelected(key);
                }
            });
        }

        /**
         * Sets the label text, then the selected state. For list values, a non-empty list adds a
         * count; for example, three senders give the send-person label followed by "(3)".
         */
        public void bindParam(String key) {
            this.key = key;
            if ("Search_Param_Key_SendPerson".equals(key)) {
                labelView.setText(R.string.app_search_main_param_sendperson);
                // Values that are not lists are ignored here, and an empty list shows the bare
                // label.
                if (values.get(key) instanceof List) {
                    if (((List) values.get(key)).size() > 0) {
                        labelView.append("(" + ((List) values.get(key)).size() + ")");
                    }
                }
            } else if ("Search_Param_Key_Thread".equals(key)) {
                labelView.setText(R.string.app_search_main_param_thread);
                if (values.get(key) instanceof List) {
                    if (((List) values.get(key)).size() > 0) {
                        labelView.append("(" + ((List) values.get(key)).size() + ")");
                    }
                }
            } else if ("Search_Param_Key_Time".equals(key)) {
                // A string value replaces the label with that string in parentheses; otherwise the
                // default time label is used.
                if (values.get(key) instanceof String) {
                    labelView.setText("(" + values.get(key) + ")");
                } else {
                    labelView.setText(R.string.app_search_main_param_time);
                }
            } else if ("Search_Param_Key_GroupMember".equals(key)) {
                labelView.setText(R.string.app_search_main_param_groupmember);
                if (values.get(key) instanceof List) {
                    if (((List) values.get(key)).size() > 0) {
                        labelView.append("(" + ((List) values.get(key)).size() + ")");
                    }
                }
            }
            // Selection depends only on the key being present, so an empty list still shows the
            // chip as selected.
            labelView.setSelected(values != null && values.containsKey(key));
        }

        /**
         * Gives access to the outer adapter's current listener at click time.
         */
        final MainSearchParamAdapter outerAdapter(){
            return MainSearchParamAdapter.this;
        }
    }
}
