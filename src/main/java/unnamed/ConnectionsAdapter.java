package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ConnectionsInfo;

import java.util.List;

/**
 * Rows of a connections list: avatar, name, and the work info; for second-degree (level 2) and
 * further connections, the relationship through which the person is known.
 */
public class ConnectionsAdapter extends BaseAdapter {
    private final Context context;
    private List<ConnectionsInfo> list;
    private final int level;

    public ConnectionsAdapter(Context context, List<ConnectionsInfo> list, int level) {
        this.context = context;
        this.list = list;
        this.level = level;
    }

    public void setList(List<ConnectionsInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView avatar = new ImageView(context);
            row.addView(avatar, new LinearLayout.LayoutParams(pad * 4, pad * 4));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            texts.addView(new TextView(context));
            texts.addView(new TextView(context));
            row.addView(texts);
        }
        ConnectionsInfo info = list.get(position);
        ImageLoader.displayImage(context, info.image, "", R.drawable.avatar_img_loading, (ImageView) row.getChildAt(0));
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(info.name);
        ((TextView) texts.getChildAt(1)).setText(level > 1 ? info.relationship : info.workinfo);
        return row;
    }
}
