/*
 * Turns a scanned code's text into a ZXing email result. Text without a mailto: or MAILTO: prefix
 * is accepted only when it passes the DoCoMo parser's basic address check, giving a single-address
 * result. For mailto text, the part before any '?' is URL-decoded and split on commas into
 * recipients. The query supplies cc, bcc, subject and body, and it supplies the recipients when
 * the address part is empty. The result is null whenever the text is not read as email.
 */
package unnamed;

import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.EmailDoCoMoResultParser;
import com.google.zxing.client.result.ResultParser;

import java.util.Map;
import java.util.regex.Pattern;

public final class MailtoUriParser extends ResultParser {
	
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	@Override
    public EmailAddressParsedResult parse(Result result) {
        String rawText = getMassagedText(result);
        // Only all-lowercase or all-uppercase prefixes count, so text starting with "Mailto:"
        // falls to the plain address check.
        if (!rawText.startsWith("mailto:") && !rawText.startsWith("MAILTO:")) {
            if (EmailDoCoMoResultParser.isBasicallyValidEmailAddress(rawText)) {
                return new EmailAddressParsedResult(rawText);
            }
            return null;
        }
        // The 'to' address may be omitted here and given in the query instead
        String emailAddress = rawText.substring(7);
        int queryStart = emailAddress.indexOf('?');
        if (queryStart >= 0) {
            emailAddress = emailAddress.substring(0, queryStart);
        }
        try {
            // A malformed percent escape makes urlDecode throw, and the whole text is then
            // rejected.
            emailAddress = urlDecode(emailAddress);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        String[] tos = null;
        // An empty address leaves tos null, which lets the query's to value be used instead.
        if (!emailAddress.isEmpty()) {
            tos = COMMA_PATTERN.split(emailAddress);
        }
        Map<String,String> nameValues = parseNameValuePairs(rawText);
        String[] ccs = null;
        String[] bccs = null;
        String subject = null;
        String body = null;
        if (nameValues != null) {
            if (tos == null) {
                String tosString = nameValues.get("to");
                if (tosString != null) {
                    tos = COMMA_PATTERN.split(tosString);
                }
            }
            String ccString = nameValues.get("cc");
            if (ccString != null) {
                ccs = COMMA_PATTERN.split(ccString);
            }
            String bccString = nameValues.get("bcc");
            if (bccString != null) {
                bccs = COMMA_PATTERN.split(bccString);
            }
            subject = nameValues.get("subject");
            body = nameValues.get("body");
        }
        return new EmailAddressParsedResult(tos, ccs, bccs, subject, body);
    }

}
