package unnamed;

import com.google.zxing.client.result.ResultParser;

/**
 * Base for result parsers which extract fields that end at ';'.
 */
abstract class DelimitedResultParser extends ResultParser {

    /**
     * Matches the fields with the given prefix that end at ';', trimmed.
     *
     * @param prefix field prefix
     * @param rawText raw content
     * @return the matched field values
     */
    static String[] splitByDelimiter(String prefix, String rawText) {
        // Always trims. The array holds every field value that starts with prefix.
        return matchPrefixedField(prefix, rawText, ';', true);
    }

    /**
     * Matches the single field with the given prefix that ends at ';'.
     *
     * @param prefix field prefix
     * @param rawText raw content
     * @param trim whether to trim the value
     * @return the matched field value
     */
    static String splitByDelimiterOpt(String prefix, String rawText, boolean trim) {
        // Single-value form; trimming is left to the caller.
        return matchSinglePrefixedField(prefix, rawText, ';', trim);
    }

}
