/*
 * Draws a speech-bubble background and shows one face image with its description, used as the
 * floating face preview. Styled attributes supply the arrow size, corner angle, arrow position and
 * colour. Whenever the view gets a positive size, a BubbleDrawable is rebuilt over the area inside
 * the padding and set as the background. Content comes from the GifFaceData passed to
 * setBubbleData and is loaded, while drawing, into the image and text views supplied by the
 * setters.
 */
package com.ralreno.oncon.app.im.ui.common.face;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.EmojiResolver;
import com.ralreno.core.util.ImageLoaderManager;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.util.FaceUtils;
import com.ralreno.oncon.data.GifFaceData;

import unnamed.FaceImageLoader;

public class FaceBubbleLayout extends LinearLayout {

    private float arrowWidth;
    private float arrowHeight;
    private float angle;
    private float arrowPosition;
    private BubbleDrawable.ArrowLocation arrowLocation;
    private int bubbleColor;
    private boolean arrowCenter;
    private BubbleDrawable bubbleDrawable;

    private GifFaceData bubbleData;

    private ImageView bubbleImageView;
    private TextView bubbleTextView;

    public FaceBubbleLayout(Context context) {
        super(context);
        // Without attributes, the arrow sizes, angle, position and colour stay 0, arrowLocation
        // stays null and arrowCenter stays false until they are set.
        readAttributes(null);
    }

    public FaceBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FaceBubbleView );
            arrowWidth = a.getDimension(R.styleable.FaceBubbleView_arrowWidth, BubbleDrawable.Builder.DEFAULT_ARROW_WIDTH);
            arrowHeight = a.getDimension(R.styleable.FaceBubbleView_arrowHeight, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);
            angle = a.getDimension(R.styleable.FaceBubbleView_angle, BubbleDrawable.Builder.DEFAULT_ANGLE);
            arrowPosition = a.getDimension(R.styleable.FaceBubbleView_arrowPosition, BubbleDrawable.Builder.DEFAULT_ARROW_POSITION);
            bubbleColor = a.getColor(R.styleable.FaceBubbleView_bubbleColor, BubbleDrawable.Builder.DEFAULT_BUBBLE_COLOR);
            int arrowLocationInt = a.getInt(R.styleable.FaceBubbleView_arrowLocation, 0);
            arrowLocation = BubbleDrawable.ArrowLocation.fromInt(arrowLocationInt);
            arrowCenter = a.getBoolean(R.styleable.FaceBubbleView_arrowCenter, false);
            // The TypedArray is recycled only after all values are read, so nothing may read from
            // it afterwards.
            a.recycle();
        }
    }

    private void updateBackground(int w, int h) {
        int paddLeft = getPaddingLeft();
        int paddRight = getPaddingRight();
        int paddTop = getPaddingTop();
        int paddBottom = getPaddingBottom();

        // Example: w 200 and h 100 with padding 10 on every side give the rect from 10,10 to
        // 190,90.
        int usableWidth = w - (paddLeft + paddRight);
        int usableHeight = h - (paddTop + paddBottom);

        buildBubbleDrawable(paddLeft, usableWidth + paddLeft, paddTop, usableHeight + paddTop);

        // If buildBubbleDrawable returned early, this applies the previous drawable again, which
        // may be null.
        setBackgroundDrawable(bubbleDrawable);
    }

    /**
     * Build the {@link BubbleDrawable} used to actually show the bubble.
     */
    private void buildBubbleDrawable(int left, int right, int top, int bottom) {
        // Negative usable space, such as padding wider than the view, leaves bubbleDrawable
        // unchanged.
        if(right < left || bottom < top) {
            return;
        }
        RectF rect = new RectF(left, top, right, bottom);
        // The arrow offset given to the builder is arrowPosition minus 20, and the bubble is
        // always a plain colour fill.
        bubbleDrawable =
                new BubbleDrawable.Builder().rect(rect).arrowLocation(arrowLocation)
                        .bubbleType(BubbleDrawable.BubbleType.COLOR).angle(angle).arrowHeight(arrowHeight)
                        .arrowWidth(arrowWidth).arrowPosition(arrowPosition-20).bubbleColor(bubbleColor)
                        .arrowCenter(arrowCenter).build();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // refreshBubbleContent reloads the image and text on each draw, and invalidate schedules
        // another draw. As a result, the content is refreshed frame after frame for as long as
        // bubbleData is set.
        if(bubbleData != null){
            refreshBubbleContent();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height skips the rebuild, and the old background stays.
        if(w > 0 && h > 0) {
            updateBackground(w, h);
        }
    }

    /**
     * Needs both views from the setters; if either is null, this throws.
     */
    private void refreshBubbleContent() {
        // Example: "smile.gif" becomes "smile", since only the text before the first dot is kept.
        // A null image_name throws here.
        String face = bubbleData.image_name;
        if(face.indexOf(".") != -1) {
            face = face.substring(0, face.indexOf("."));
        }
        // Default faces resolve to a bundled drawable by name. A failed lookup is logged and the
        // image is left as it was, but the description is still set.
        if(bubbleData.isDefault()){
            try{
                int drawableId = EmojiResolver.getDrawableId(face);
                if(bubbleData.isInputEmoji()){
                    bubbleImageView.setImageResource(drawableId);
                }else{
                    FaceImageLoader.loadFace(getContext(), null, drawableId, bubbleImageView, bubbleData);
                }
            }catch (Exception e){
                Log.e(e);
            }
        } else {
            // Other faces rebuild the file name with extension_name, then take a local path under
            // FACE_DIR and a download URL under suburl. Input emoji are loaded through
            // ImageLoaderManager with that path, and the rest through FaceImageLoader by URL.
            face = face.concat(".").concat(bubbleData.extension_name);
            String path = FaceUtils.FACE_DIR.concat(face);
            String url = bubbleData.suburl.concat(face);
            if(bubbleData.isInputEmoji()){
                ImageLoaderManager.getInstance().loadImage(url, path, bubbleImageView, false, face);
            }else{
                FaceImageLoader.loadFace(getContext(), url, 0, bubbleImageView, bubbleData);
            }
        }
        bubbleTextView.setText(bubbleData.getDes());
    }

    public void resetBubble() {
        setBackgroundDrawable(null);
        // The rebuild is posted so that it reads the width and height after any pending layout.
        this.post(new Runnable() {
            @Override
            public void run() {
                updateBackground(FaceBubbleLayout.this.getWidth(), FaceBubbleLayout.this.getHeight());
            }
        });
    }

    public void setArrowPosition(int arrowPosition) {
        // Only stored here; it takes effect the next time the background is rebuilt, on a size
        // change or after resetBubble.
        this.arrowPosition = arrowPosition;
    }

    public void setBubbleData(GifFaceData bubbleData) {
        this.bubbleData = bubbleData;
        // The content itself is loaded in onDraw, not here.
        requestLayout();
    }

    public void setBubbleImageView(ImageView bubbleImageView) {
        this.bubbleImageView = bubbleImageView;
    }

    public void setBubbleTextView(TextView bubbleTextView) {
        this.bubbleTextView = bubbleTextView;
    }
}
