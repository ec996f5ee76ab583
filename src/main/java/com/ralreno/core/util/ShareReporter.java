/*
 * Maps bank numbers to icon names from the bankicon XML resource, loaded once on the first lookup
 * and kept in a static map. It also turns a drawable name into its resource id. The map is
 * assigned before parsing, so a parse error keeps the entries read so far without retrying.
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
 * 银行图标映射
 */
public class ShareReporter {
	
    private static HashMap<String, String> bankIcons;
	private static void loadBankIcons(Context context){
		Resources res = context.getResources();
		XmlResourceParser parser;
		parser = res.getXml(R.xml.bankicon);
		
		try {
			bankIcons = new HashMap<String, String>();
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlResourceParser.START_TAG) {
					if (parser.getName().equals("bankicon")) {
						// The first attribute is the bank number and the second the icon name,
						// taken by position.
						bankIcons.put(parser.getAttributeValue(0),parser.getAttributeValue(1));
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
	
	public static String getBankIcon(Context context,String bankNumber){
		if(bankIcons != null){
			return bankIcons.get(bankNumber);
		}else{
			loadBankIcons(context);
			return bankIcons.get(bankNumber);
		}
	}
    /**
     * Looks the name up among this package's drawables; getIdentifier returns 0 when no drawable
     * has that name.
     */
    public static int getIconResId(Context context,String resource){
        return context.getResources().getIdentifier(resource,"drawable", context.getPackageName());
    }
}
