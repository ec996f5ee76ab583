package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

  private final GaloisField field;
  private final List<GfPoly> generators;

  public ReedSolomonEncoder(GaloisField field) {
    this.field = field;
    this.generators = new ArrayList<GfPoly>();
    generators.add(new GfPoly(field, new int[] { 1 }));
  }

  /**
   * Generators are cached by degree, and list index d holds degree d. Each new one is the previous
   * one times (x, exp(d-1+base)). Degree 0 is the constant 1 added in the constructor.
   */
  private GfPoly buildGenerator(int degree) {
    if (degree >= generators.size()) {
      GfPoly lastGenerator = generators.get(generators.size() - 1);
      for (int d = generators.size(); d <= degree; d++) {
        GfPoly nextGenerator = lastGenerator.multiply(new GfPoly(field, new int[] {
            1, field.exp(d - 1 + field.getGeneratorBase()) }));
        generators.add(nextGenerator);
        lastGenerator = nextGenerator;
      }
    }
    return generators.get(degree);
  }

  public void encode(int[] toEncode, int ecBytes) {
    if (ecBytes == 0) {
      throw new IllegalArgumentException("No error correction bytes");
    }
    int dataBytes = toEncode.length - ecBytes;
    if (dataBytes <= 0) {
      throw new IllegalArgumentException("No data bytes provided");
    }
    GfPoly generator = buildGenerator(ecBytes);
    int[] infoCoefficients = new int[dataBytes];
    System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
    GfPoly info = new GfPoly(field, infoCoefficients);
    // Shifting by ecBytes leaves room for the remainder. For length 10 and ecBytes 4, six data
    // symbols fill indices 0..5 and the remainder fills 6..9.
    info = info.multiplyByMonomial(ecBytes, 1);
    GfPoly remainder = info.divide(generator)[1];
    int[] coefficients = remainder.getCoefficients();
    // A remainder with zero leading terms is shorter than ecBytes. The gap is zero-filled before
    // the remainder, so the check symbols stay right-aligned at the end of the array.
    int numZeroCoefficients = ecBytes - coefficients.length;
    for (int i = 0; i < numZeroCoefficients; i++) {
      toEncode[dataBytes + i] = 0;
    }
    System.arraycopy(coefficients, 0, toEncode, dataBytes +
                     numZeroCoefficients, coefficients.length);
  }

}
