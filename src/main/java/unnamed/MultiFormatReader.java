package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Decodes an image with the readers of all supported 1D and 2D barcode formats. To narrow the
 * barcode formats to search for, pass in a map of hints with the possible formats.
 *
 * 1D 和 2D barcode由此类进行识别
 *
 * Multiple calls to {@link #decodeWithState(BitmapImage)} allow the reader to re-use the readers
 * it created once the hints were set, avoiding excessive allocations.
 *
 * 通过存储解码器，当我们多次识别图片时会减少资源的滥用。
 */
public final class MultiFormatReader implements BarcodeReader {

    /**
     * Zero-length array passed to toArray so it returns a correctly typed BarcodeReader[].
     */
    private static final BarcodeReader[] EMPTY_READERS = new BarcodeReader[0];

    private Map<DecodeHint, ?> hints;
    private BarcodeReader[] readers;

    /**
     * This method adds state to the MultiFormatReader. By setting the hints once, subsequent calls
     * to decodeWithState(BitmapImage) can reuse the same set of readers without reallocating memory.
     * This is important for performance in continuous scan clients.
     *
     * @param hints The set of hints to use for subsequent calls to decodeWithState(BitmapImage)
     */
    public void setHints(Map<DecodeHint, ?> hints) {
        // Stored so that decodeInternal passes the same hints to every reader.
        this.hints = hints;

        // Only the presence of the TRY_HARDER key counts, not its value.
        boolean tryHarder = hints != null && hints.containsKey(DecodeHint.TRY_HARDER);
        @SuppressWarnings("unchecked")
        Collection<BarcodeFormat2> formats =
                hints == null ? null : (Collection<BarcodeFormat2>) hints.get(DecodeHint.POSSIBLE_FORMATS);
        Collection<BarcodeReader> readers = new ArrayList<>();
        // A null map or a missing POSSIBLE_FORMATS entry skips straight to the full default reader
        // set below.
        if (formats != null) {
            // 是否包含 1D barcode
            boolean addOneDReader =
                    formats.contains(BarcodeFormat2.UPC_A) ||
                            formats.contains(BarcodeFormat2.UPC_E) ||
                            formats.contains(BarcodeFormat2.EAN_13) ||
                            formats.contains(BarcodeFormat2.EAN_8) ||
                            formats.contains(BarcodeFormat2.CODABAR) ||
                            formats.contains(BarcodeFormat2.CODE_39) ||
                            formats.contains(BarcodeFormat2.CODE_93) ||
                            formats.contains(BarcodeFormat2.CODE_128) ||
                            formats.contains(BarcodeFormat2.ITF) ||
                            formats.contains(BarcodeFormat2.RSS_14) ||
                            formats.contains(BarcodeFormat2.RSS_EXPANDED);
            // Put 1D readers upfront in "normal" mode
            // 一维码
            if (addOneDReader && !tryHarder) {
                // Order matters: decodeInternal returns the first success. Without try-harder, 1D
                // is tried first. With it, 1D goes last, after the 2D readers.
                readers.add(new OneDBarcodeReader(hints));
            }
            if (formats.contains(BarcodeFormat2.QR_CODE)) {
                readers.add(new QrBarcodeReader());
            }
            if (formats.contains(BarcodeFormat2.DATA_MATRIX)) {
                readers.add(new DataMatrixBarcodeReader());
            }
            if (formats.contains(BarcodeFormat2.AZTEC)) {
                readers.add(new AztecBarcodeReader());
            }
            if (formats.contains(BarcodeFormat2.PDF_417)) {
                readers.add(new Pdf417BarcodeReader());
            }
            if (formats.contains(BarcodeFormat2.MAXICODE)) {
                readers.add(new MaxiCodeBarcodeReader());
            }
            // At end in "try harder" mode
            if (addOneDReader && tryHarder) {
                readers.add(new OneDBarcodeReader(hints));
            }
        }
        // Also reached when the given formats matched no supported reader, so an unusable format
        // list falls back to every reader.
        if (readers.isEmpty()) {
            if (!tryHarder) {
                readers.add(new OneDBarcodeReader(hints));
            }

            readers.add(new QrBarcodeReader());
            readers.add(new DataMatrixBarcodeReader());
            readers.add(new AztecBarcodeReader());
            readers.add(new Pdf417BarcodeReader());
            readers.add(new MaxiCodeBarcodeReader());

            if (tryHarder) {
                readers.add(new OneDBarcodeReader(hints));
            }
        }
        // The array is reused by decodeWithState until setHints is called again.
        this.readers = readers.toArray(EMPTY_READERS);
    }

    @Override
    public DecodeResult decode(BitmapImage image, Map<DecodeHint, ?> hints) throws BarcodeNotFoundException {
        // Replaces any state set earlier. Later decodeWithState calls use these hints.
        setHints(hints);
        return decodeInternal(image);
    }

    /**
     * Decode an image using the default hints. Does not honor existing state.
     *
     * @param image The pixel data to decode
     * @return The contents of the image
     * @throws BarcodeNotFoundException if no reader could decode the image
     */
    @Override
    public DecodeResult decode(BitmapImage image) throws BarcodeNotFoundException {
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
     * @throws BarcodeNotFoundException if no reader could decode the image
     */
    public DecodeResult decodeWithState(BitmapImage image) throws BarcodeNotFoundException {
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
     * @throws BarcodeNotFoundException if no reader could decode the image
     */
    private DecodeResult decodeInternal(BitmapImage image) throws BarcodeNotFoundException {
        // 分别按照解码器的规则解析 barcode 数据
        if (readers != null) {
            for (BarcodeReader reader : readers) {
                try {
                    // Each reader gets the whole image. Only BarcodeReaderException moves on to
                    // the next reader; any other exception propagates.
                    return reader.decode(image, hints);
                } catch (BarcodeReaderException re) {
                    // continue
                }
            }
        }
        // Also thrown when readers is null or every reader failed.
        throw BarcodeNotFoundException.getInstance();
    }

    @Override
    public void reset() {
        if (readers != null) {
            for (BarcodeReader reader : readers) {
                reader.reset();
            }
        }
    }
}
