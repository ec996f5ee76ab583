/*
 * Builds a square tile once per helper, with the username and the mobile when there is one drawn
 * faint and slanted, then repeats it as the view's background. onDestroy recycles the tile, so a
 * later showWatermark builds a new one.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Tiles the user's name and mobile over a view as a faint, slanted watermark.
 */
public class WatermarkHelper {
    private final Activity activity;
    private Bitmap tile;

    public WatermarkHelper(Activity activity) {
        this.activity = activity;
    }

    public void showWatermark(ImageView view) {
        // The tile is cached, so a change to the session's name or mobile shows only after
        // onDestroy clears it.
        if (tile == null) {
            UserSession session = UserSession.getInstance();
            String text = session.getUsername() + (TextUtils.isEmpty(session.getMobile()) ? "" : " " + session.getMobile());
            float density = activity.getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.argb(40, 0, 0, 0));
            paint.setTextSize(14 * density);
            // The side is the text width plus 40dp, a 20dp margin on each side. For example, at
            // density 2 with text 300px wide, size is 300 + 80 = 380.
            int size = (int) (paint.measureText(text) + 40 * density);
            tile = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tile);
            // Rotating the canvas before drawing slants the text by 30 degrees around the tile's
            // centre, with its baseline through the middle.
            canvas.rotate(-30, size / 2f, size / 2f);
            canvas.drawText(text, 20 * density, size / 2f, paint);
        }
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), tile);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // Clearing the image drawable keeps any foreground image from covering the tiled
        // background.
        view.setImageDrawable(null);
        view.setBackground(drawable);
    }

    public void onDestroy() {
        if (tile != null) {
            tile.recycle();
            tile = null;
        }
    }
}
