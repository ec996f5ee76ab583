package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Long click on an item of a RecyclerView; true when the click was consumed.
 */
public interface OnItemLongClickListener {
    boolean onItemLongClick(RecyclerView rv, View child, int position);
}
