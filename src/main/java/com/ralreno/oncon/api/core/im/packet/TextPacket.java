/*
 * Base for extensions that carry one text value. Subclasses fix the element name and namespace
 * through the constructor and supply getText. toXML then writes the start tag with that name and
 * namespace, the escaped text, and the matching end tag.
 */
package com.ralreno.oncon.api.core.im.packet;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * An extension that carries one text value, e.g. &lt;x xmlns="jabber:x:oncon_at"&gt;a,b&lt;/x&gt;.
 */
public abstract class TextPacket implements ExtensionElement {

    private final String element;
    private final String namespace;

    protected TextPacket(String element, String namespace) {
        this.element = element;
        this.namespace = namespace;
    }

    /** The value written as the element's text. */
    public abstract String getText();

    @Override
    public String getElementName() {
        return element;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        // optEscape writes nothing for null text, so a null getText gives an empty element.
        xml.optEscape(getText());
        xml.closeElement(this);
        return xml;
    }
}
