package unnamed;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TelParsedResult;

/**
 * Parses a "tel:" URI result, which specifies a phone number.
 */
public final class TelResultParser  extends ResultParser {

  @Override
  public TelParsedResult parse(Result result) {
    String rawText = ResultParser.getMassagedText(result);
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
    return new TelParsedResult(number, telURI, null);
  }

}
