/*
 * Reads QR codes from a binarized image through decode2. With the PURE_BARCODE hint,
 * extractPureBarcode samples the module grid straight from the pixels; otherwise ZXing's Detector
 * locates the code and supplies its points. Both paths feed the same Decoder, and the Result
 * carries QR_CODE plus byte-segment and error-correction metadata when present. The two Reader
 * decode overloads return null, so decoding goes through decode2 only.
 */
package com.ralreno.oncon.barcode.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode QR Codes in an image.
 */
public class QrCodeReader implements Reader {

  /**
   * Shared empty array used as result points for pure images, where no location is detected.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return null;
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) throws NotFoundException, ChecksumException, FormatException {
    return null;
  }
  
  public Result decode2(BinaryBitmap image, Hashtable hints) throws NotFoundException, ChecksumException, FormatException {
    DecoderResult decoderResult;
    ResultPoint[] points;
    // Only the presence of the PURE_BARCODE key matters, not its value; null hints take the
    // detector path.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = extractPureBarcode(image.getBlackMatrix());
      decoderResult = decoder.decode(bits, hints);
      points = NO_POINTS;
    } else {
      DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
      decoderResult = decoder.decode(detectorResult.getBits(), hints);
      points = detectorResult.getPoints();
    }
    
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points,
        BarcodeFormat.QR_CODE);
    // Metadata is attached only for values the decoder produced.
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel() == null ? null : decoderResult.getECLevel().toString();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  protected Decoder getDecoder() {
    return decoder;
  }

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it.
   */
  public static BitMatrix extractPureBarcode(BitMatrix image) throws NotFoundException {

    // This is the first set bit found when scanning rows from the top; it is null when the image
    // has no set bit.
    int[] leftTopBlack = image.getTopLeftOnBit();
    int height = image.getHeight();
    int width = image.getWidth();
    int minDimension = Math.min(height, width);
    
    if (leftTopBlack == null) {
        throw NotFoundException.getNotFoundInstance();
      }

    // From the first dark bit, the loop below walks down and right while bits stay set; the run
    // length is taken as the module size.
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];

    // Walk down the diagonal from the top left corner while the bits are set
    while ((x < minDimension) && (y < minDimension) && image.get(x, y)) {
      x++;
      y++;
    }

    // Hitting the shorter side means the run never ended inside the image.
    if ((x == minDimension) || (y == minDimension)) {
      throw NotFoundException.getNotFoundInstance();
    }

    int x1 = x;
    int y1 = y;

    // E.g. a first set bit at (10, 10) and a walk stopping at (14, 14) give moduleSize 4.
    int moduleSize = x1 - leftTopBlack[0];
    if (moduleSize == 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    
    // Find the last set bit on this row, scanning from the right edge
    int edgeSample = width - 1;
    while (edgeSample > x1) {
    	boolean bit = image.get(edgeSample, y1);
    	if(bit)
    		break;
    	edgeSample--;
    }
    
    // No set bit to the right of x1 on that row means no width can be measured.
    if (edgeSample <= x1) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Continuing the example, if the last set bit on row 14 is at x 93, then matrixWidth = 94 - 14
    // = 80, which divides by 4, so matrixSize = 80 / 4 + 1 = 21.
    int matrixWidth = edgeSample+1-x1;
    if (matrixWidth % moduleSize != 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    
    int matrixSize = matrixWidth / moduleSize + 1;
    int x11 = x1 ;
    int y11 = y1 ;
    // Sampling starts half a module back from (x1, y1), and a module size of 1 uses an offset of
    // 1; with module size 4, the first sample is (12, 12) and the last is (92, 92).
    int halfModule = moduleSize == 1 ? 1 : moduleSize >> 1;
    int top = x11 - halfModule;
    int down = y11 - halfModule;
    int over = (matrixSize-1) * moduleSize;
    // Rejects grids whose last sample row or column would fall outside the image.
    if( top+over >= width || over+down >=height )
    	throw NotFoundException.getNotFoundInstance();
    
    // Sample now
    BitMatrix bits = new BitMatrix(matrixSize);
    // Bit (j, i) takes the pixel at the estimated centre of module column j, row i.
    for (int i = 0; i < matrixSize; i++) {
        int ypos = down + (i * moduleSize);
        for (int j = 0; j < matrixSize; j++) {
          int xpos = top + (j * moduleSize);
          if (image.get(xpos, ypos)) {
            bits.set(j, i);
          }
        }
      }
    return bits;
  }
  
}
