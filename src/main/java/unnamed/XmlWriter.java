/*
 * Writes XML text to an Appendable and tracks the last character written. Tag names are written as
 * given, while attribute names and values are HTML-escaped. IOExceptions are rethrown unchecked.
 */
package unnamed;

import org.commonmark.internal.util.Escaping;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class XmlWriter
{

    private static final Map<String, String> EMPTY_ATTRIBUTES = Collections.<String, String> emptyMap();


    private final Appendable writer;

    /**
     * The value '\0' means nothing has been written yet.
     */
    private char lastChar = '\0';


    public XmlWriter(Appendable out)
    {
        if (out == null)
            throw new NullPointerException("out must not be null");
        this.writer = out;
    }

    protected void write(String s)
    {
        try
        {
            writer.append(s);
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        // An empty string leaves lastChar as it was.
        int len = s.length();
        if (len != 0)
            lastChar = s.charAt(len - 1);
    }

    public void ensureNewline()
    {
        // Adds "\n" only after some output that does not already end a line, so an empty writer
        // stays empty.
        if (lastChar != '\0' && lastChar != '\n')
            write("\n");
    }

    public void writeRaw(String raw_xml)
    {
        // The text is written without escaping.
        write(raw_xml);
    }

    public void startTag(String name)
    {
        startTag(name, EMPTY_ATTRIBUTES);
    }

    public void startTag(String name, Map<String, String> attrs)
    {
        writeStartTag(name, attrs, false);
    }

    public void writeStartTag(String name, Map<String, String> attrs, boolean empty)
    {
        write("<");
        write(name);

        // A null or empty map gives a bare tag such as "<p>".
        if (attrs != null && !attrs.isEmpty())
            for (Map.Entry<String, String> entry : attrs.entrySet())
            {
                write(" ");
                write(Escaping.escapeHtml(entry.getKey()));
                write("=\"");
                write(Escaping.escapeHtml(entry.getValue()));
                write("\"");
            }

        // With empty set, name "br" gives "<br />".
        if (empty)
            write(" /");
        write(">");
    }

    public void writeEscaped(String text)
    {
        write(Escaping.escapeHtml(text));
    }

}
