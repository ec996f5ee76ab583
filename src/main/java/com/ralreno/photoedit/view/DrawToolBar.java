package com.ralreno.photoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralreno.core.util.BitmapUtils;

/**
 * The pen menu of the drawing screens: a row of colours and, under it, a seek bar for the pen
 * size in pixels.
 */
public class DrawToolBar extends LinearLayout {

    public interface OnColorSelectListener {
        /** position is the index in the list given to setColorlist. */
        void onColorSelected(int position);

        void onConfirm();
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int size);
    }

    private static final int MAX_SIZE = 60;

    public OnColorSelectListener onColorSelectListener;
    public OnSizeChangeListener onSizeChangeListener;
    /** The colours and the size together. */
    public LinearLayout penMenuLayout;
    /** The size row. */
    public LinearLayout sizeLayout;
    public SeekBar sizeSeekBar;
    private LinearLayout colorLayout;
    private int selectedColor = 0;

    public DrawToolBar(Context context) {
        this(context, null);
    }

    public DrawToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        penMenuLayout = new LinearLayout(context);
        penMenuLayout.setOrientation(VERTICAL);
        addView(penMenuLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        HorizontalScrollView colorScroll = new HorizontalScrollView(context);
        colorLayout = new LinearLayout(context);
        colorLayout.setOrientation(HORIZONTAL);
        colorScroll.addView(colorLayout);
        penMenuLayout.addView(colorScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sizeLayout = new LinearLayout(context);
        sizeLayout.setOrientation(HORIZONTAL);
        sizeSeekBar = new SeekBar(context);
        sizeSeekBar.setMax(MAX_SIZE);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && onSizeChangeListener != null) {
                    onSizeChangeListener.onSizeChanged(Math.max(1, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sizeLayout.addView(sizeSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        penMenuLayout.addView(sizeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** One swatch for each colour resource id; the first is selected. */
    public void setColorlist(int[] colorResIds) {
        colorLayout.removeAllViews();
        int swatch = BitmapUtils.dpToPx(getContext(), 32);
        int margin = BitmapUtils.dpToPx(getContext(), 6);
        for (int i = 0; i < colorResIds.length; i++) {
            final int position = i;
            ImageView colorView = new ImageView(getContext());
            colorView.setBackgroundColor(getResources().getColor(colorResIds[i]));
            colorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(position);
                    if (onColorSelectListener != null) {
                        onColorSelectListener.onColorSelected(position);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(swatch, swatch);
            lp.setMargins(margin, margin, margin, margin);
            colorLayout.addView(colorView, lp);
        }
        selectColor(0);
    }

    private void selectColor(int position) {
        selectedColor = position;
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            // The chosen swatch is drawn larger.
            float scale = i == selectedColor ? 1.2f : 1f;
            colorLayout.getChildAt(i).setScaleX(scale);
            colorLayout.getChildAt(i).setScaleY(scale);
        }
    }
}
