package unnamed;

/**
 * Parses a "tel:" URI result, which specifies a phone number.
 */
public final class TelResultParser  extends ContentParser {

  @Override
  public TelResult parse(DecodeResult result) {
    String rawText = ContentParser.getMassagedText(result);
    // Only all-lowercase or all-uppercase prefixes are accepted; a mixed-case prefix such as
    // "Tel:" returns null.
    if (!rawText.startsWith("tel:") && !rawText.startsWith("TEL:")) {
      return null;
    }
    // Normalize "TEL:" to "tel:"
    String telURI = rawText.startsWith("TEL:") ? "tel:" + rawText.substring(4) : rawText;
    // Drop tel, query portion
    int queryStart = rawText.indexOf('?', 4);
    // Example: "TEL:123?x=1" gives number "123" and URI "tel:123?x=1"; only the number drops the
    // query.
    String number = queryStart < 0 ? rawText.substring(4) : rawText.substring(4, queryStart);
    return new TelResult(number, telURI, null);
  }

}
