/*
 * A GridView that sizes its columns and rows from the whole display, not from its own bounds, and
 * exposes pageSize as columns times rows. Each constructor stores the context and runs initLayout,
 * which needs an Activity context.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.GridView;

import com.ralreno.oncon.R;

public class PublicAccountGridView extends GridView {
    
    public int columnCount;
    public int  rowCount;
    private int itemHeight;
    private int itemWidth;
    public int pageSize;
    private Context context;

    /**
     * 根据分辨率来确定GridView的显示行、列数
     */
    private void initLayout(){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.public_account_list_item_height);
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.public_account_list_item_width);
        int phoneLengthPixels  = metrics.widthPixels;
        int phoneHeightPixels = metrics.heightPixels;
        // The margins are dp values scaled by density: 2 × 10 dp on each axis, plus 25 dp of grid
        // padding for the rows.
        int padding = (int) (10 * metrics.density*2);
        int grid_padding = (int) (25 * metrics.density);
        // Example at density 2: width 720 minus 40 is 680, and with 160 px items that gives 4
        // columns. Height 1280 minus 40, minus 50, minus a 96 px title is 1094, and with 200 px
        // items that gives 5 rows, so pageSize is 20.
        columnCount = (phoneLengthPixels - padding)/itemWidth;
        setNumColumns(columnCount);
        setGravity(Gravity.CENTER_HORIZONTAL);
        rowCount = (phoneHeightPixels - padding
                - grid_padding
                - context.getResources().getDimensionPixelSize(R.dimen.common_title_height)
                )/itemHeight;
        // MyPublicAccountListActivity uses pageSize to split the accounts into pages.
        pageSize = columnCount * rowCount;
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
    }
    

    public PublicAccountGridView(Context context, AttributeSet attrs) {
       super(context, attrs);
       this.context = context;
       initLayout();
    }

    public PublicAccountGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    public PublicAccountGridView(Context context) {
        super(context);
        this.context = context;
        initLayout();

    }
}
