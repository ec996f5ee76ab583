/*
 * Maps bank numbers to bank names from the bankname XML resource. The map is loaded once, on the
 * first lookup, and then kept in a static field for the process. Because the map is assigned
 * before parsing starts, a parse error keeps the entries read so far and is never retried.
 */
package com.ralreno.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.ralreno.oncon.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 银行映射
 */
public class BankNameMap {
    private static HashMap<String, String> bankNames;

    /**
     * 从Xml中读取银行ID
     *
     * @param context
     */
    private static void loadBankNames(Context context) {
        Resources res = context.getResources();
        XmlResourceParser parser;
        parser = res.getXml(R.xml.bankname);

        try {
            bankNames = new HashMap<String, String>();
            // On each bankname start tag, the first attribute becomes the key and the second the
            // value. Attributes are taken by position, not by name, so their order in the XML
            // matters.
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("bankname")) {
                        bankNames.put(parser.getAttributeValue(0),
                                parser.getAttributeValue(1));
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }

    }

    public static String getBankName(Context context, String bankNumber) {
        // Loads on first use only; an unknown number returns null.
        if (bankNames != null) {
            return bankNames.get(bankNumber);
        } else {
            loadBankNames(context);
            return bankNames.get(bankNumber);
        }
    }
}
