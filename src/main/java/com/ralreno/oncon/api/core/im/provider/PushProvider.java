/*
 * Builds a PushPacket from the element's encode attribute and ignores the element's content.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.PushPacket;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class PushProvider extends ExtensionElementProvider<PushPacket> {

    @Override
    public PushPacket parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        // The attribute is read while the parser still sits on the start tag, so this must come
        // before the forward call. A missing attribute gives null.
        PushPacket packet = new PushPacket(parser.getAttributeValue("", "encode"));
        // Moves the parser to this element's end tag, so any children are skipped.
        ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
        return packet;
    }
}
