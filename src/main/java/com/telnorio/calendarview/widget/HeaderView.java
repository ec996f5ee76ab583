/*
 * Calendar header that inflates its title layout into itself at construction. It then hands the
 * inflated root to the title, arrow and listener binding steps, in that order. Every constructor
 * chains to the three-argument one, and in the layout editor inflation is skipped.
 */
package com.telnorio.calendarview.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnorio.calendarview.R;

public class HeaderView extends RelativeLayout {

    private TextView titleView;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private static final String TAG = HeaderView.class.getSimpleName();



    private int currentIndex = 0;



    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In edit mode the constructor returns before inflation, so layout previews show the
        // header with no children.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE && this.isInEditMode()) return;

        initAttributes(context, attrs);
        initView(context);

    }

    private void initAttributes(Context context, AttributeSet attrs) {

    }


    private void initView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated layout is added to this RelativeLayout as its child
        // and this view is returned.
        View v = inflater.inflate(R.layout.material_calendar_title, this, true);

        // Binding follows inflation, because the child views exist only after it.
        bindTitle(v);
        bindArrows(v);
        bindListeners(v);

    }

    private void bindTitle(View rootView) {


    }

    private void bindArrows(View rootView) {



    }

    private void bindListeners(View rootView) {



    }



}
