// Stand-in for indexable-recyclerview's pinyin helper (obfuscated name k): b gives the pinyin of each Han character (lower case, no tones) and keeps the others; Android's ICU does the work (API 29+; older ones keep the text).
package me.yokeyword.indexablerv;

import android.icu.text.Transliterator;
import android.os.Build;

public class k {
    private static Transliterator hanLatin;

    public static synchronized String b(String text) {
        if (text == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return text;
        if (hanLatin == null) hanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            String s = new String(Character.toChars(c));
            out.append(Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? hanLatin.transliterate(s).trim() : s);
            i += Character.charCount(c);
        }
        return out.toString();
    }
}
