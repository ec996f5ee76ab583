/*
 * Parses a fixed-width text frame into header fields and a list of tag-length-value items. The
 * constructor reads the header and, when text remains after the 44-character header, hands the
 * rest to toTlvBean. toTlvBean consumes one item and recurses on what is left.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

public class ResponseMessage {
    public int length;
    public String commandId;
    public String reqId;
    public String version;
    public String imei;
    public List<TlvBean> list = new ArrayList<TlvBean>();

    public ResponseMessage(String m) {
        //line string format:[L(4)+C(4)+reqId(10)+version(2)+deviceNo length(4)+deviceNo(right-aligned, ends at 44)[+TLV]]
        //line string format:TLV（tag(4)+Length(4)+Value）
        try {
            length = Integer.parseInt(m.substring(0, 4));
            // The header is decoded only when the declared length equals the GBK byte count of the
            // whole message. Otherwise only length is set and the other fields stay null.
            if (length == m.getBytes("GBK").length) {
                commandId = m.substring(4, 8);
                reqId = m.substring(8, 18);
                version = m.substring(18, 20);
                int deviceLength = Integer.parseInt(m.substring(20, 24));
                // The device number is right-aligned to end at index 44, so deviceLength 15 gives
                // substring(29, 44).
                imei = m.substring(44 - deviceLength, 44);

                if (44 < m.length()) {
                    toTlvBean(m.substring(44));
                }
            }


        } catch (Exception e) {
            // Any parse failure, including one thrown inside toTlvBean, stops decoding here;
            // fields and TLV items already set are kept.
            e.printStackTrace();
        }
    }

    public void toTlvBean(String s) {
        String tag = s.substring(0, 4);
        String lengthstr = s.substring(4, 8);
        // The length is decimal text. For example, "00010003abc00020002hi" yields tag "0001" with
        // value "abc", then recurses on "00020002hi".
        int length = Integer.parseInt(lengthstr);
        String valuestr = s.substring(8, 8 + length);
        TlvBean t = new TlvBean();
        t.length = lengthstr;
        t.tag = tag;
        t.value = valuestr;
        list.add(t);

        if (8 + length < s.length()) {
            toTlvBean(s.substring(8 + length));
        }
    }
}
