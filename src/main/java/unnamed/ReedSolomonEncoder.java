/*
 * Computes Reed-Solomon parity symbols in place over the given Galois field. encode treats the
 * leading entries of the array as a data polynomial and shifts it up by the parity count. It then
 * writes the remainder of dividing by a generator polynomial into the trailing slots. Generators
 * are built on demand and cached by degree, so later calls reuse earlier products.
 */
package unnamed;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.GenericGFPoly;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

  private final GenericGF field;
  /**
   * Index d holds the degree-d generator; index 0 is the constant polynomial 1 added by the
   * constructor.
   */
  private final List<GenericGFPoly> generators;

  public ReedSolomonEncoder(GenericGF field) {
    this.field = field;
    this.generators = new ArrayList<GenericGFPoly>();
    generators.add(new GenericGFPoly(field, new int[] { 1 }));
  }

  /**
   * Extends the cache one degree at a time: entry d is entry d-1 times (x + exp(d-1+base)). For
   * degree 2 on a fresh cache it appends (x + exp(base)), then that product times (x +
   * exp(base+1)).
   */
  private GenericGFPoly buildGenerator(int degree) {
    if (degree >= generators.size()) {
      GenericGFPoly lastGenerator = generators.get(generators.size() - 1);
      for (int d = generators.size(); d <= degree; d++) {
        GenericGFPoly nextGenerator = lastGenerator.multiply(new GenericGFPoly(field, new int[] {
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
    GenericGFPoly generator = buildGenerator(ecBytes);
    int[] infoCoefficients = new int[dataBytes];
    System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
    GenericGFPoly info = new GenericGFPoly(field, infoCoefficients);
    info = info.multiplyByMonomial(ecBytes, 1);
    GenericGFPoly remainder = info.divide(generator)[1];
    int[] coefficients = remainder.getCoefficients();
    // The remainder can have fewer than ecBytes coefficients; with ecBytes 4 and 3 coefficients,
    // one zero goes to toEncode[dataBytes] before them.
    int numZeroCoefficients = ecBytes - coefficients.length;
    for (int i = 0; i < numZeroCoefficients; i++) {
      toEncode[dataBytes + i] = 0;
    }
    System.arraycopy(coefficients, 0, toEncode, dataBytes +
                     numZeroCoefficients, coefficients.length);
  }

}
