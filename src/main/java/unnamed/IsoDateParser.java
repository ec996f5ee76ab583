package unnamed;

import org.jxmpp.util.XmppDateTime;

import java.text.ParseException;
import java.util.Date;

/**
 * XMPP 消息中 ISO 8601 (XEP-0082) 格式的时间, 如 "2024-05-01T08:30:00.000Z".
 */
public class IsoDateParser {

    public static Date parse(String text) throws ParseException {
        return XmppDateTime.parseXEP0082Date(text);
    }
}
