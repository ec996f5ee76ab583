/*
 * Renders text as a barcode bitmap with ZXing. Each encode method asks a writer for a BitMatrix
 * with no margin, low error correction and ISO-8859-1 text. It then trims the matrix to the box
 * around its set bits with cropToEnclosingRect and paints it through toBitmap; any failure is
 * printed and yields null. saveBitmap stores a bitmap under the session user's name and returns
 * that same bitmap.
 */
package com.ralreno.oncon.barcode.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.ralreno.core.util.ImageMediaUtils;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.Hashtable;

import unnamed.UserSession;

public class BarcodeBitmapEncoder {
	
	/**
	 * Opaque ARGB colours used by toBitmap: set bits become black and clear bits become white.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	
	
	/**
     * Cut off the white quiet zones.
     */
    public static BitMatrix cropToEnclosingRect(BitMatrix matrix)
    {
        // Holds left, top, width and height of the set bits; e.g. set bits spanning x 10 to 89 and
        // y 10 to 89 give {10, 10, 80, 80}.
        int[] rect = matrix.getEnclosingRectangle();

        int left = rect[0], top = rect[1], width = rect[2], height = rect[3];

        // Create a new matrix of the cropped size
        BitMatrix cropped = new BitMatrix(width, height);
        cropped.clear();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {

                // If this guy is filled, fill in our new one
                if (matrix.get(left + x, top + y)) {
                    cropped.set(x, y);
                }
            }
        }
        return cropped;
    }

	public Bitmap encodeBitmap(String contents, BarcodeFormat format, int width, int height) {
		
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.MARGIN, 0);    //去白边
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);//纠错级别
            hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix matrix = writer.encode(contents, format, width, height, hints);
			// Cropping drops any white border still around the code, so the bitmap can come out
			// smaller than the requested width and height.
			matrix=cropToEnclosingRect(matrix);
			return toBitmap(matrix);
		} catch (Exception e) {
		    e.printStackTrace();
		    return null;
		}
	}
	
	public Bitmap encodeCustomBitmap(String contents, BarcodeFormat format, int width, int height) {
		
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.MARGIN, 0);    //去白边
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);//纠错级别
            hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
			// QRCodeWriter only encodes QR_CODE; any other format makes it throw, which the catch
			// turns into null.
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(contents, format, width, height, hints);
			matrix=cropToEnclosingRect(matrix);
			return toBitmap(matrix);
		} catch (Exception e) {
		    e.printStackTrace();
		    return null;
		}
	}
	
	public Bitmap saveBitmap(Bitmap bitmap, Context con) {
		try {
			String name = UserSession.getInstance().getUsername() + ".png";
			// The context must be a BaseActivity; a failed cast or any failure while saving
			// returns null instead of the bitmap.
			ImageMediaUtils.saveBitmapJpeg((BaseActivity) con, bitmap, name);
			return bitmap;
		} catch (Throwable t) {
			return null;
		}
	}

	public Bitmap toBitmap(BitMatrix matrix) {
        
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
          // Pixels are packed row by row, so (x, y) lands at y * width + x; in a 3-wide image, (2,
          // 1) is index 5.
          int offset = y * width;
          for (int x = 0; x < width; x++) {
            pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
          }
        }
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        
        return bitmap;
    }
	
	
	
}
