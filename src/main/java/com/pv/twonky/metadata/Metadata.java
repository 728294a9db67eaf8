package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The metadata of a device or of an object on one: named properties, each with one or more values
 * (the n-th value of each "Resource@..." property describes the n-th resource). The single-value
 * accessors ({@link #get}, {@link #put}) work on the first value.
 */
public abstract class Metadata
{
    private static final String TAG = "Metadata";

    public static final String TITLE = "Title".intern();

    private static final String XML_ROOT = "metadata";
    private static final String XML_VALUE = "value";

    private final Bookmark mBookmark;
    private final Map<String, List<String>> mValues = new LinkedHashMap<String, List<String>>();

    Metadata(Bookmark bookmark)
    {
        mBookmark = bookmark;
    }

    /** The bookmark of what this describes, or null. */
    public Bookmark getBookmark()
    {
        return mBookmark;
    }

    /** A name to show for what this describes. */
    public abstract String getName();

    /** The first value of the property, or null. */
    public String get(String key)
    {
        return getValue(key, 0);
    }

    /** Sets the first value of the property. */
    public void put(String key, String value)
    {
        setValue(key, 0, value);
    }

    /** The names of the properties that have values. */
    public synchronized Set<String> keySet()
    {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(mValues.keySet()));
    }

    /** The value of the property at the index, or null. */
    public synchronized String getValue(String key, int index)
    {
        List<String> values = mValues.get(key);
        return values == null || index < 0 || index >= values.size() ? null : values.get(index);
    }

    /** All values of the property, or null if it has none. */
    public synchronized List<String> getValues(String key)
    {
        List<String> values = mValues.get(key);
        return values == null ? null : Collections.unmodifiableList(new ArrayList<String>(values));
    }

    /** Sets the value of the property at the index; the values before it that aren't set are null. */
    public synchronized void setValue(String key, int index, String value)
    {
        List<String> values = mValues.get(key);
        if (values == null)
        {
            values = new ArrayList<String>();
            mValues.put(key, values);
        }
        while (values.size() <= index)
        {
            values.add(null);
        }
        values.set(index, value);
    }

    /** Adds a value after the property's other values. */
    public synchronized void addValue(String key, String value)
    {
        setValue(key, getNumValues(key), value);
    }

    public synchronized int getNumValues(String key)
    {
        List<String> values = mValues.get(key);
        return values == null ? 0 : values.size();
    }

    public boolean getAsBoolean(String key, int index, boolean defaultValue)
    {
        return asBoolean(getValue(key, index), defaultValue);
    }

    /** All values of the property as an array, empty if it has none. */
    public synchronized String[] getAsStringArray(String key)
    {
        List<String> values = mValues.get(key);
        return values == null ? new String[0] : values.toArray(new String[values.size()]);
    }

    /** Every property with all its values. */
    public synchronized Map<String, List<String>> getStringListMap()
    {
        return Collections.unmodifiableMap(mValues);
    }

    /** To be called after the values were changed, so that what is derived from them is worked out again. */
    public void propertiesChanged()
    {
    }

    /** Adds the subclass's own description to {@link #toString()}. */
    void addToString(StringBuilder sb)
    {
    }

    /** The metadata as XML, which {@link #parse} reads back. */
    public synchronized String toXML()
    {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(XML_ROOT).append(" class=\"").append(getClass().getSimpleName()).append('"');
        if (mBookmark != null)
        {
            sb.append(" bookmark=\"").append(escape(mBookmark.toString())).append('"');
        }
        sb.append('>');
        for (Map.Entry<String, List<String>> entry : mValues.entrySet())
        {
            List<String> values = entry.getValue();
            for (int i = 0; i < values.size(); i++)
            {
                if (values.get(i) != null)
                {
                    sb.append('<').append(XML_VALUE).append(" name=\"").append(escape(entry.getKey()))
                            .append("\" index=\"").append(i).append("\">").append(escape(values.get(i)))
                            .append("</").append(XML_VALUE).append('>');
                }
            }
        }
        sb.append("</").append(XML_ROOT).append('>');
        return sb.toString();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append(" \"").append(getName()).append("\" ");
        synchronized (this)
        {
            sb.append(mValues).append('\n');
        }
        addToString(sb);
        return sb.toString();
    }

    /**
     * The metadata {@link #toXML()} wrote, or null if the text isn't such metadata.
     */
    public static Metadata parse(String xml)
    {
        try
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Element root = document.getDocumentElement();
            if (!XML_ROOT.equals(root.getTagName()))
            {
                return null;
            }
            Bookmark bookmark = Bookmark.toBookmarkOrNull(root.getAttribute("bookmark"));
            String type = root.getAttribute("class");
            Metadata metadata;
            if (MediaContainerMetadata.class.getSimpleName().equals(type))
            {
                metadata = new MediaContainerMetadata(bookmark);
            }
            else if (ServerMetadata.class.getSimpleName().equals(type))
            {
                metadata = new ServerMetadata(bookmark);
            }
            else if (RendererMetadata.class.getSimpleName().equals(type))
            {
                metadata = new RendererMetadata(bookmark);
            }
            else
            {
                metadata = new MediaItemMetadata(bookmark);
            }
            NodeList values = root.getElementsByTagName(XML_VALUE);
            for (int i = 0; i < values.getLength(); i++)
            {
                Element value = (Element) values.item(i);
                metadata.setValue(value.getAttribute("name").intern(), Integer.parseInt(value.getAttribute("index")),
                        value.getTextContent());
            }
            metadata.propertiesChanged();
            return metadata;
        }
        catch (Exception e)
        {
            Log.w(TAG, "Cannot parse metadata: " + xml, e);
            return null;
        }
    }

    /** "true" or "1" as true, "false" or "0" as false, anything else as the default. */
    public static boolean asBoolean(String value, boolean defaultValue)
    {
        if (value != null)
        {
            String trimmed = value.trim();
            if (trimmed.equalsIgnoreCase("true") || trimmed.equals("1"))
            {
                return true;
            }
            if (trimmed.equalsIgnoreCase("false") || trimmed.equals("0"))
            {
                return false;
            }
        }
        return defaultValue;
    }

    /** The value as a number, or the default if it isn't one. */
    public static int asInt(String value, int defaultValue)
    {
        if (value != null)
        {
            try
            {
                return Integer.parseInt(value.trim());
            }
            catch (NumberFormatException e)
            {
                // not a number
            }
        }
        return defaultValue;
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
