package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.maxicode.MaxiCodeReader;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Decodes an image with the readers of all supported 1D and 2D barcode formats. To narrow the
 * barcode formats to search for, pass in a map of hints with the possible formats.
 *
 * 1D 和 2D barcode由此类进行识别
 *
 * Multiple calls to {@link #decodeWithState(BinaryBitmap)} allow the reader to re-use the readers
 * it created once the hints were set, avoiding excessive allocations.
 *
 * 通过存储解码器，当我们多次识别图片时会减少资源的滥用。
 */
public final class MultiFormatReader implements Reader {

    /**
     * Zero-length array passed to toArray so it returns a correctly typed Reader[].
     */
    private static final Reader[] EMPTY_READERS = new Reader[0];

    private Map<DecodeHintType, ?> hints;
    private Reader[] readers;

    /**
     * This method adds state to the MultiFormatReader. By setting the hints once, subsequent calls
     * to decodeWithState(BinaryBitmap) can reuse the same set of readers without reallocating memory.
     * This is important for performance in continuous scan clients.
     *
     * @param hints The set of hints to use for subsequent calls to decodeWithState(BinaryBitmap)
     */
    public void setHints(Map<DecodeHintType, ?> hints) {
        // Stored so that decodeInternal passes the same hints to every reader.
        this.hints = hints;

        // Only the presence of the TRY_HARDER key counts, not its value.
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        @SuppressWarnings("unchecked")
        Collection<BarcodeFormat> formats =
                hints == null ? null : (Collection<BarcodeFormat>) hints.get(DecodeHintType.POSSIBLE_FORMATS);
        Collection<Reader> readers = new ArrayList<>();
        // A null map or a missing POSSIBLE_FORMATS entry skips straight to the full default reader
        // set below.
        if (formats != null) {
            // 是否包含 1D barcode
            boolean addOneDReader =
                    formats.contains(BarcodeFormat.UPC_A) ||
                            formats.contains(BarcodeFormat.UPC_E) ||
                            formats.contains(BarcodeFormat.EAN_13) ||
                            formats.contains(BarcodeFormat.EAN_8) ||
                            formats.contains(BarcodeFormat.CODABAR) ||
                            formats.contains(BarcodeFormat.CODE_39) ||
                            formats.contains(BarcodeFormat.CODE_93) ||
                            formats.contains(BarcodeFormat.CODE_128) ||
                            formats.contains(BarcodeFormat.ITF) ||
                            formats.contains(BarcodeFormat.RSS_14) ||
                            formats.contains(BarcodeFormat.RSS_EXPANDED);
            // Put 1D readers upfront in "normal" mode
            // 一维码
            if (addOneDReader && !tryHarder) {
                // Order matters: decodeInternal returns the first success. Without try-harder, 1D
                // is tried first. With it, 1D goes last, after the 2D readers.
                readers.add(new MultiFormatOneDReader(hints));
            }
            if (formats.contains(BarcodeFormat.QR_CODE)) {
                readers.add(new QRCodeReader());
            }
            if (formats.contains(BarcodeFormat.DATA_MATRIX)) {
                readers.add(new DataMatrixReader());
            }
            if (formats.contains(BarcodeFormat.AZTEC)) {
                readers.add(new AztecReader());
            }
            if (formats.contains(BarcodeFormat.PDF_417)) {
                readers.add(new PDF417Reader());
            }
            if (formats.contains(BarcodeFormat.MAXICODE)) {
                readers.add(new MaxiCodeReader());
            }
            // At end in "try harder" mode
            if (addOneDReader && tryHarder) {
                readers.add(new MultiFormatOneDReader(hints));
            }
        }
        // Also reached when the given formats matched no supported reader, so an unusable format
        // list falls back to every reader.
        if (readers.isEmpty()) {
            if (!tryHarder) {
                readers.add(new MultiFormatOneDReader(hints));
            }

            readers.add(new QRCodeReader());
            readers.add(new DataMatrixReader());
            readers.add(new AztecReader());
            readers.add(new PDF417Reader());
            readers.add(new MaxiCodeReader());

            if (tryHarder) {
                readers.add(new MultiFormatOneDReader(hints));
            }
        }
        // The array is reused by decodeWithState until setHints is called again.
        this.readers = readers.toArray(EMPTY_READERS);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException {
        // Replaces any state set earlier. Later decodeWithState calls use these hints.
        setHints(hints);
        return decodeInternal(image);
    }

    /**
     * Decode an image using the default hints. Does not honor existing state.
     *
     * @param image The pixel data to decode
     * @return The contents of the image
     * @throws NotFoundException if no reader could decode the image
     */
    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException {
        // Resets the state to the default reader set, discarding hints set earlier.
        setHints(null);
        return decodeInternal(image);
    }

    /**
     * Decode an image using the state set up by calling setHints() previously. Continuous scan
     * clients should use this instead of decode(). 连续扫描操作
     *
     * @param image The pixel data to decode
     * @return The contents of the image
     * @throws NotFoundException if no reader could decode the image
     */
    public Result decodeWithState(BinaryBitmap image) throws NotFoundException {
        // Make sure to set up the default state so we don't crash
        if (readers == null) {
            // Only builds the defaults when setHints was never called. Otherwise the existing
            // readers are reused.
            setHints(null);
        }
        return decodeInternal(image);
    }

    /**
     * @param image The pixel data to decode
     * @return The contents of the image
     * @throws NotFoundException if no reader could decode the image
     */
    private Result decodeInternal(BinaryBitmap image) throws NotFoundException {
        // 分别按照解码器的规则解析 barcode 数据
        if (readers != null) {
            for (Reader reader : readers) {
                try {
                    // Each reader gets the whole image. Only ReaderException moves on to
                    // the next reader; any other exception propagates.
                    return reader.decode(image, hints);
                } catch (ReaderException re) {
                    // continue
                }
            }
        }
        // Also thrown when readers is null or every reader failed.
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public void reset() {
        if (readers != null) {
            for (Reader reader : readers) {
                reader.reset();
            }
        }
    }
}
