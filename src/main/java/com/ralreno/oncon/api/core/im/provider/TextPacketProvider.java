/*
 * Reads one-value extensions for Smack. parse gathers the text inside the element, trims it, and
 * passes it to the subclass's create, which builds the concrete packet.
 */
package com.ralreno.oncon.api.core.im.provider;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the text of a one-value extension (see TextPacket) and builds the packet from it.
 */
public abstract class TextPacketProvider<E extends ExtensionElement> extends ExtensionElementProvider<E> {

    protected abstract E create(String text);

    @Override
    public E parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                break;
            }
        }
        // Trimming drops the surrounding whitespace. An element with no text gives an empty
        // string, not null.
        return create(text.toString().trim());
    }
}
