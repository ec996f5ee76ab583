/*
 * Encodes text as a Data Matrix ECC200 symbol and draws it into a BitMatrix of the requested size.
 * encode checks its arguments and reads the optional shape and minimum and maximum size hints. It
 * then runs the ZXing high-level encoder, picks a symbol size for the resulting codewords, appends
 * error correction, and has DefaultPlacement lay the bits into the data area. buildSymbolMatrix
 * surrounds each data region with its edge rows and columns in a ByteMatrix. renderBits then
 * scales that module grid to whole pixels and centres it.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a bit matrix.
 */
public final class DataMatrixEncoder implements Writer {



  /**
   * Each module becomes a square of `multiple` pixels, where multiple is the largest whole scale
   * that fits both dimensions, and the leftover space is split evenly on both sides. Example: a
   * 10x10 symbol requested at 45x32 gives multiple = min(45/10, 32/10) = 3, leftPadding =
   * (45-30)/2 = 7 and topPadding = (32-30)/2 = 1. A requested size of 0 falls back to the symbol's
   * own size.
   */
  private static BitMatrix renderBits(ByteMatrix matrix, int reqWidth, int reqHeight) {
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();
    int outputWidth = Math.max(reqWidth, matrixWidth);
    int outputHeight = Math.max(reqHeight, matrixHeight);

    // Both output dimensions are at least the matrix dimensions, so multiple is never below 1.
    int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
    int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
    int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

    BitMatrix output;

    // remove padding if requested width and height are too small
    if (reqHeight < matrixHeight || reqWidth < matrixWidth) {
      // Here one output dimension equals the symbol dimension, so multiple is 1 and the result is
      // the bare symbol at one pixel per module, with no padding.
      leftPadding = 0;
      topPadding = 0;
      output = new BitMatrix(matrixWidth, matrixHeight);
    } else {
      output = new BitMatrix(reqWidth, reqHeight);
    }

    // Every pixel starts unset; the loop below only draws dark modules.
    output.clear();
    for (int matrixY = 0, outputY = topPadding; matrixY < matrixHeight; matrixY++, outputY += multiple) {
      for (int matrixX = 0, outputX = leftPadding; matrixX < matrixWidth; matrixX++, outputX += multiple) {
        // Only cells holding 1 are drawn, as a multiple x multiple block at the scaled position.
        if (matrix.get(matrixX, matrixY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return output;
  }


  /**
   * The placer covers only the data area; this method inserts one extra row above and below each
   * region of matrixHeight data rows, and one extra column left and right of each region of
   * matrixWidth data columns. x and y index the data area, while matrixX and matrixY track the
   * position in the full symbol. Example: 16 data columns in regions of 8 get border columns
   * before x=0, after x=7, before x=8 and after x=15, giving 20 columns.
   */
  private static BitMatrix buildSymbolMatrix(DefaultPlacement placer, SymbolInfo symbolInfo, int reqWidth, int reqHeight) {
      int symbolWidth = symbolInfo.getSymbolDataWidth();
      int symbolHeight = symbolInfo.getSymbolDataHeight();

      ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

      int matrixY = 0;

      for (int y = 0; y < symbolHeight; y++) {
          // Fill the top edge with alternate 0 / 1
          int matrixX;
          // The first data row of each region is preceded by a top edge that alternates dark and
          // light, starting dark at column 0.
          if ((y % symbolInfo.matrixHeight) == 0) {
              matrixX = 0;
              for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                  matrix.set(matrixX, matrixY, (x % 2) == 0);
                  matrixX++;
              }
              matrixY++;
          }
          // The data row restarts at column 0 of the full symbol; only matrixY carries over
          // between rows.
          matrixX = 0;
          for (int x = 0; x < symbolWidth; x++) {
              // Fill the left edge with full 1
              if ((x % symbolInfo.matrixWidth) == 0) {
                  matrix.set(matrixX, matrixY, true);
                  matrixX++;
              }
              // Copies the bit that place() put at this data position.
              matrix.set(matrixX, matrixY, placer.getBit(x, y));
              matrixX++;
              // Fill the right edge with alternate 0 / 1
              if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
                  // The right edge column is dark on even data rows and light on odd ones, so
                  // going down it alternates.
                  matrix.set(matrixX, matrixY, (y % 2) == 0);
                  matrixX++;
              }
          }
          matrixY++;
          // Fill the bottom edge with full 1
          if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {
              // After the last data row of a region comes a solid dark row across the full symbol
              // width.
              matrixX = 0;
              for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                  matrix.set(matrixX, matrixY, true);
                  matrixX++;
              }
              matrixY++;
          }
      }

      // The module grid is only scaled and padded from here on.
      return renderBits(matrix, reqWidth, reqHeight);
  }

  /**
   * Same as the five-argument form with no hints, so the default shape and no size limits apply.
   */
  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  /**
   * Rejects empty contents, any format other than DATA_MATRIX, and negative sizes. A width or
   * height of 0 is allowed and yields the unscaled symbol. Hint values are cast directly, so a
   * value of the wrong type throws ClassCastException.
   */
  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) {
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
    }

    // Defaults: no forced shape and no size bounds. Each hint replaces its default only when
    // present and non-null.
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    Dimension minSize = null;
    Dimension maxSize = null;
    if (hints != null) {
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
      if (requestedMinSize != null) {
        minSize = requestedMinSize;
      }
      Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
      if (requestedMaxSize != null) {
        maxSize = requestedMaxSize;
      }
    }

    //1. step: Data encodation
    String encoded = HighLevelEncoder.encodeHighLevel(contents,  shape, minSize, maxSize);

    // Picks a symbol whose data capacity holds encoded.length() codewords within the shape and
    // size limits. The last argument makes the lookup fail when none fits.
    SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

    //2. step: ECC generation
    String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

    //3. step: Module placement in Matrix
    DefaultPlacement placer = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
    // place() must run before buildSymbolMatrix reads bits through getBit.
    placer.place();

    //4. step: low-level encoding
    return buildSymbolMatrix(placer, symbolInfo, width, height);
  }


}
