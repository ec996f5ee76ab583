/*
 * Draws a 150-pixel square group head image from the members' head images and hands it to Glide as
 * a PNG stream. loadData lays out the grid and calls loadHead for each member. loadHead reads the
 * locally stored head image, or else draws the default icon and asks for the head to be fetched.
 * The result is reported as local data.
 */
package com.ralreno.oncon.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Supplies a group head image: the heads of the first members (up to nine) in a grid; a member
 * without a local head image shows the default head and has it fetched for the next time.
 */
public class GroupStreamFetcher implements DataFetcher<InputStream> {
    private static final int SIZE = 150;
    private final GroupCacheKey key;

    public GroupStreamFetcher(GroupCacheKey key) {
        this.key = key;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            // Only the first nine members are drawn; one member gets 1 column, two to four get 2,
            // five to nine get 3.
            int count = Math.min(9, key.memberIds.size());
            int columns = count <= 1 ? 1 : count <= 4 ? 2 : 3;
            // The cell side is 150, 75 or 50 px by column count. Rows round up, and top centres
            // the rows vertically: 5 members give 3 columns, 50 px cells, 2 rows and top = (150 -
            // 100) / 2 = 25.
            int cell = SIZE / columns;
            Bitmap grid = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(grid);
            canvas.drawColor(Color.rgb(0xdd, 0xde, 0xe0));
            int rows = (count + columns - 1) / columns;
            int top = (SIZE - rows * cell) / 2;
            for (int i = 0; i < count; i++) {
                Bitmap head = loadHead(key.memberIds.get(i));
                // A null here happens only when even the default icon fails to decode; that cell
                // is left as plain background.
                if (head == null) {
                    continue;
                }
                // A short last row is centred on its own: with 5 members, i = 3 is in row 1 with 2
                // heads, so left = (150 - 100) / 2 + 0 = 25.
                int row = i / columns, inRow = Math.min(columns, count - row * columns);
                int left = (SIZE - inRow * cell) / 2 + (i % columns) * cell;
                int y = top + row * cell;
                // The 1 px inset on every side leaves a 2 px gap between neighbouring heads, and
                // each head is scaled into its cell.
                canvas.drawBitmap(head, null, new Rect(left + 1, y + 1, left + cell - 1, y + cell - 1), null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            grid.compress(Bitmap.CompressFormat.PNG, 100, out);
            callback.onDataReady(new ByteArrayInputStream(out.toByteArray()));
        } catch (Exception e) {
            // Any failure, including a decode or drawing error, is passed to Glide as a failed
            // load instead of being thrown.
            callback.onLoadFailed(e);
        }
    }

    private static Bitmap loadHead(String userId) {
        String path = HeadBitmapData.getInstance().getBitmapLocalPath(userId, false);
        // A file that exists but does not decode falls through to the default icon without a new
        // fetch; a missing file starts a fetch, and this image still shows the default.
        if (new File(path).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                return bitmap;
            }
        } else {
            HeadBitmapData.getInstance().loadHeadBitmap(userId, true, null);
        }
        return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), AppSettings.defaultIconRes);
    }

    @Override
    public void cleanup() {
        // the stream holds only memory
    }

    @Override
    public void cancel() {
        // the image is made in one step
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
