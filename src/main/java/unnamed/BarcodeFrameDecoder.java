/*
 * Turns each frame given to onDecoded into a decode result, keeps it in lastResult and, when it
 * carries non-empty text, converts it with toBarcodeResult and passes it to sendResult. A separate
 * helper rotates a width-by-height byte image by a quarter turn.
 */
package unnamed;

import android.graphics.PointF;
import android.os.Handler;

public class BarcodeFrameDecoder extends FrameDecoder {

    /**
     * Overwritten on every frame, including with null when decode finds nothing, so it only ever
     * reflects the most recent frame.
     */
    protected DecodeResult lastResult;

    BarcodeFrameDecoder(Handler mainHandler) {
        super(mainHandler);
    }

    // Rotates the image bytes by 90 degrees; returns null if an index falls outside the buffer.
    private byte[] rotateYuv(byte[] data, int imageWidth, int imageHeight) {

        // The copy has data's full length, but only the first imageWidth*imageHeight positions are
        // written; any bytes past that stay zero.
        byte[] yuv = new byte[data.length];
        for (int x = 0; x < imageHeight; x++) {
            for (int y = 0; y < imageWidth; y++) {
                // Source row x, column y lands in row y, column imageHeight-1-x of the rotated
                // image. For example, with width 4, height 2, x=0 and y=0, the index is 0*2+2-0-1
                // = 1.
                int index = y * imageHeight + imageHeight - x - 1;
                if (index >= data.length) {
                    return null;
                }
                int jIndex = x * imageWidth + y;
                if (jIndex >= data.length) {
                    return null;
                }
                yuv[index] = data[jIndex];
            }
        }
        return yuv;

    }


    @Override
    protected void onDecoded(Frame frame, boolean decodeSuccess) {

        lastResult = decode(new FrameSource(frame.getData()));

        // Null results and results with null or empty text are dropped, so sendResult only
        // receives frames that produced text.
        if (lastResult != null
                && lastResult.getText() != null
                && !"".equals(lastResult.getText())) {

            sendResult(0, toBarcodeResult(lastResult));
        }
    }

    /**
     * Builds a new e from the result. It is given the text, the centre and bounds of the converted
     * points, whatever PointUtil.measure returns for the raw points, the format, and true.
     */
    protected com.ailiwean.core.e toBarcodeResult(DecodeResult result) {
        com.ailiwean.core.e barcodeResult = new com.ailiwean.core.e();
        barcodeResult.l(result.getText());
        PointF[] points = PointUtil.toPointArray(result.getPoints());
        barcodeResult.i(PointUtil.centerOf(points));
        barcodeResult.h(PointUtil.measure(result.getPoints()));
        barcodeResult.g(result.getFormat());
        barcodeResult.j(PointUtil.boundsOf(points));
        barcodeResult.k(true);
        return barcodeResult;
    }
}
