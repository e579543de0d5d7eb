package com.ibm.mantis.nls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.util.FileUtils;

/**
 * <p>
 * A simple wrapper for <code>.nlsprops</code> and other translation files.
 * This class provides a simpler interface for reading <code>.nlsprops</code>
 * and companion files than <code>java.io.Properties</code>.
 * </p>
 * 
 * <p>
 * For proper <code>.nlsprops</code> files, there are also methods available for
 * accessing message triplets and their respective components. Metadata embedded
 * in <code>#</code> comment lines is parsed and made
 * accessible via {@link #getComponentDescription(String)},
 * {@link #getComponentPrefixes()}, {@link #getEncoding()},
 * {@link #getFormat()}, {@link #getSourcePath()}, {@link #isMessageFile()}, and
 * more.
 * </p>
 * 
 * <p>
 * Message triplets are instances of {@link MessageTriplet}, a lightweight class
 * for exposing the data embedded in a message triplet in a well defined manner.
 * Access to triplets is primarily provided by {@link #getTripletByID()},
 * {@link #getTripletByKey()}, {@link #getTriplets()}, {@link #getTriplet(String)},
 * and {@link #containsTriplet(String)}.
 * </p>
 * 
 * <p>
 * The methods {@link #containsKey(String)}, {@link #getProperties()}, and
 * {@link #getProperty(String)} serve as convenient and simple wrappers around
 * their respective <code>java.io.Properties</code> methods. They provide a
 * level of abstraction useful for hiding the {@link #_properties} field from
 * outside the class.
 * </p>
 * 
 * <p>
 * {@link #getSource()} and {@link #getSourcePath()} are convenience methods for
 * accessing the location data of an <code>.nlsprops</code> or companion file.
 * The construction of the {@link MessageFile} class throws an IO exception if
 * the file can not be read.
 * </p>
 * 
 * <p>
 * The method {@link #isMessageFile()} returns true if the file's metadata
 * declares it to be a message file, and false otherwise.
 * </p>
 * 
 * <p>
 * The construction of the MessageFile class results in the full scope of the data
 * being read from the file and stored in an easily manipulatable structure.
 * </p>
 */
public class MessageFile {

    /**
     * Set from the NLS_MESSAGEFORMAT_* metadata lines; getFormat() returns null when the file has
     * none.
     */
    public enum MessageFormat {
        ALL,
        NONE,
        VAR;
    }

    private static class IDComparator implements Comparator<MessageTriplet> {

        @Override
        public int compare(MessageTriplet o1, MessageTriplet o2) {
            // Only valid triplets are stored, so getID() and getKey() are never null in these
            // comparators.
            return o1.getID().compareTo(o2.getID());
        }
    }

    private static class KeyComparator implements Comparator<MessageTriplet> {

        @Override
        public int compare(MessageTriplet o1, MessageTriplet o2) {
            return o1.getKey().compareTo(o2.getKey());
        }
    }

    /* Comparison constructs */
    private static final Comparator<MessageTriplet> BY_KEY = new KeyComparator();
    private static final Comparator<MessageTriplet> BY_ID = new IDComparator();

    /* Pattern for identifying metadata within the message file */
    private static final Pattern METAPATTERN;

    static {
        // The constructor reads groups by number (1 to 14, in the order the alternatives are
        // appended). Adding, removing or reordering an alternative shifts every later group
        // number.
        StringBuilder temp = new StringBuilder();

        // Each alternative must follow optional spaces or tabs and one or more '#' at the start of
        // a line. MULTILINE makes ^ and $ match at line boundaries.
        temp.append('^');
        temp.append("[ \\t]*");
        temp.append("#+");
        temp.append("[ \\t]*");

        /* ^\s*#+\s* */

        temp.append("(?:(CMVCPATHNAME[ \\t]+(\\S+))");

        /* 1 2 */

        temp.append("|(ISMESSAGEFILE[ \\t]+(\\w+))");

        /* 3 4 */

        temp.append("|(COMPONENTPREFIX[ \\t]+(.+$))");

        /* 5 6 */

        temp.append("|(COMPONENTNAMEFOR[ \\t]+(\\w{4,5})[ \\t]+(.+))");

        /* 7 8 9 */

        temp.append("|(NLS_ENCODING=(\\w+))");

        /* 10 11 */

        temp.append("|(NLS_MESSAGEFORMAT_ALL)");

        /* 12 */

        temp.append("|(NLS_MESSAGEFORMAT_VAR)");

        /* 13 */

        temp.append("|(NLS_MESSAGEFORMAT_NONE))");

        /* 14 */

        METAPATTERN = Pattern.compile(temp.toString(), Pattern.MULTILINE);
    }

    /* Source file */
    private File _source;

    /* Variable state */
    private MessageFormat _format;
    /**
     * This flag separates "declared false" from "not declared"; _messageFile alone cannot tell
     * them apart.
     */
    private boolean _messageFile;
    private boolean _messageFileSet;

    /* Variable data */
    private String _sourcePath;
    /**
     * A LinkedHashSet keeps prefixes in file order and drops duplicates across COMPONENTPREFIX
     * lines.
     */
    private Set<String> _componentPrefixes;
    private Map<String, String> _componentDescriptions;
    private String _encoding;

    /* Message data */
    private Properties _properties;
    private Map<String, MessageTriplet> _triplets;

    /**
     * Create a new MessageFile that is backed by an <code>nlsProps</code> file
     * whose data will be parsed and used for this instance.
     * 
     * @param source The source file for this message file (i.e. .nlsprops)
     * @throws IOException
     */
    public MessageFile(File source) throws IOException {
        _source = source;

        _triplets = new LinkedHashMap<String, MessageTriplet>();
        _properties = new Properties();

        /* Structures for metadata */

        _componentPrefixes = new LinkedHashSet<String>();
        // A later COMPONENTNAMEFOR line for the same prefix replaces the earlier description.
        _componentDescriptions = new HashMap<String, String>();

        /* Read the metadata contained in the file */

        FileInputStream in = null;

        // The file is read twice. This pass scans the raw text for metadata in '#' comment lines,
        // which Properties.load discards; the second pass reads the key/value pairs.
        try {
            in = new FileInputStream(source);

            // The whole file is mapped read-only, with its size taken from source.length() at this
            // moment.
            MappedByteBuffer buffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY,
                    0, source.length());

            // ISO-8859-1 maps every byte to one char, so decoding cannot fail on any byte
            // sequence, and it matches the charset Properties.load(InputStream) uses.
            CharsetDecoder decoder = Charset.forName("ISO-8859-1").newDecoder();
            Matcher matcher = METAPATTERN.matcher(decoder.decode(buffer));

            // Single-valued fields (path, ISMESSAGEFILE, encoding, format) are overwritten by each
            // later match, so the last occurrence in the file wins.
            while (matcher.find()) {
                if (matcher.group(1) != null) { // CMVCPATHNAME
                    _sourcePath = matcher.group(2);
                }
                else if (matcher.group(3) != null) { // ISMESSAGEFILE
                    // BooleanUtils.toBoolean accepts "true", "on" or "yes" in any case; any other
                    // word gives false.
                    _messageFile = BooleanUtils.toBoolean(matcher.group(4));
                    _messageFileSet = true;
                }
                else if (matcher.group(5) != null) { // COMPONENTPREFIX
                    // Group 6 runs to the end of the line and may list several prefixes, e.g.
                    // "WTRN NMSV" gives two entries.
                    String prefixes[] = matcher.group(6).split("[ \\t]+");
                    for (String prefix : prefixes) {
                        _componentPrefixes.add(prefix);
                    }
                }
                else if (matcher.group(7) != null) { // COMPONENTNAMEFOR
                    // Group 8 is the 4 to 5 character prefix and group 9 is the rest of the line,
                    // taken as its description.
                    _componentDescriptions.put(matcher.group(8), matcher.group(9));
                }
                else if (matcher.group(10) != null) { // NLS_ENCODING=
                    _encoding = matcher.group(11);
                }
                else if (matcher.group(12) != null) { // NLS_MESSAGEFORMAT_ALL
                    _format = MessageFormat.ALL;
                }
                else if (matcher.group(13) != null) { // NLS_MESSAGEFORMAT_VAR
                    _format = MessageFormat.VAR;
                }
                else if (matcher.group(14) != null) { // NLS_MESSAGEFORMAT_NONE
                    _format = MessageFormat.NONE;
                }
            }
        } finally {
            // The stream is closed before the second pass reopens the file; FileUtils.close
            // accepts a null stream.
            FileUtils.close(in);
        }

        /* Load the message triplets for this message file */

        try {
            in = new FileInputStream(source);

            _properties.load(in);

            // Triplets are built only when ISMESSAGEFILE was declared true; otherwise the map
            // stays empty while the properties are still loaded.
            if (_messageFile) {
                for (Object s : _properties.keySet()) {
                    String key = s.toString();

                    // Explanation and user-action keys are skipped as entries of their own. Each
                    // message key pulls in its companions by suffix, e.g. "ADMA5016I" reads
                    // "ADMA5016I.explanation" and "ADMA5016I.useraction".
                    if (!key.endsWith(MessageTriplet.EXPLANATION)
                            && !key.endsWith(MessageTriplet.USER_ACTION)
                            && !_triplets.containsKey(key)) {
                        // trimToNull turns blank values into null, so a whitespace-only part makes
                        // the triplet invalid.
                        String message = StringUtils.trimToNull(_properties.getProperty(key));
                        String explanation = StringUtils.trimToNull(_properties.getProperty(key.concat(MessageTriplet.EXPLANATION)));
                        String userAction = StringUtils.trimToNull(_properties.getProperty(key.concat(MessageTriplet.USER_ACTION)));

                        MessageTriplet triplet = new MessageTriplet(key, message,
                                explanation, userAction);

                        // Invalid triplets are dropped, so getTriplet returns null for them even
                        // though containsKey still finds their key.
                        if (triplet.isValid()) {
                            _triplets.put(key, triplet);
                        }
                    }
                }
            }

            // From here on the triplet map is read-only; getTriplets() hands out this view.
            _triplets = Collections.unmodifiableMap(_triplets);
        } finally {
            FileUtils.close(in);
        }
    }

    /**
     * The file backing this message file. This file may (or may not) embed
     * metadata fields as set out in the metapattern specification for the
     * translation file format.
     * 
     * @return File backing this message file
     */
    public File getSource() {
        return _source;
    }

    /**
     * Format of the messages/symbols contained in this message file. Will return
     * null if the format of the translation file could not be determined from
     * its metadata.
     * 
     * @return Variable format
     */
    public MessageFormat getFormat() {
        return _format;
    }

    /**
     * The relative source path of this translation file. This will be obtained
     * from a metadata string embedded within the translation file. Not all
     * translation files will have this data available.
     * Will return null if the metadata could not be found.
     * 
     * @return The source path stored in the properties metadata
     */
    public String getSourcePath() {
        return _sourcePath;
    }

    /**
     * The encoding declared by this translation file (e.g. <code>UNICODE</code>).
     * This data will be obtained from available metadata. Will return null if
     * the metadata could not be obtained.
     * 
     * @return The encoding used by the translation file
     */
    public String getEncoding() {
        return _encoding;
    }

    /**
     * <p>
     * Is this a valid <code>.nlsprops</code> file or one of its cousins? This is
     * determined by the <i>ISMESSAGEFILE</i> metadata field within the
     * translation file, which must have a value of true. Files without an
     * <i>ISMESSAGEFILE</i> field, or with any other value, are treated as
     * "false" and are not parsed into {@link MessageTriplet}.
     * </p>
     * 
     * @return True if the file is known to be a valid message file
     */
    public boolean isMessageFile() {
        return _messageFile;
    }

    /**
     * Was the metadata identifying whether or not this was a valid message
     * file present?
     * 
     * @return True if the isMessageFile metadata was present
     */
    public boolean isMessageFileSet() {
        return _messageFileSet;
    }

    /**
     * The set of component prefixes identified by the translation file. There
     * may be multiple component prefixes for a single translation file.
     * 
     * @return Component prefixes associated with this translation file
     */
    public Set<String> getComponentPrefixes() {
        // This returns the internal set itself, so changes made by a caller show up in this
        // instance.
        return _componentPrefixes;
    }

    /**
     * Retrieve the component description, if any, that has been associated with
     * the supplied message prefix. If the description could not be found, null
     * will be returned.
     * 
     * @param prefix A component prefix (e.g. WSEC)
     * @return Description for the component associated with the supplied prefix
     */
    public String getComponentDescription(String prefix) {
        return _componentDescriptions.get(prefix);
    }

    /**
     * Is the provided key known for this message file?
     * 
     * @param key A property key
     * @return True if the provided key could be found
     */
    public boolean containsKey(String key) {
        return _properties.containsKey(key);
    }

    /**
     * A <code>java.io.Properties</code> derived from the {@link #_source
     * source} for this <code>MessageFile</code>. All properties set available
     * from the source file (e.g. symbols, explanations, etc) will be available
     * in this {@link Properties} instance.
     * 
     * @return A Properties instance
     */
    public Properties getProperties() {
        // This returns the internal Properties itself, not a copy.
        return _properties;
    }

    /**
     * Retrieve a property value for the provided key. This method is a wrapper
     * for the method of a similar name in <code>java.io.Properties</code>.
     * Returns <code>null</code> if the property is not found.
     * 
     * @param key a property key
     * @return the value in this property list with the specified key value
     */
    public String getProperty(String key) {
        return _properties.getProperty(key);
    }

    /**
     * Is there a named message whose key is the same as the provided key in this
     * MessageFile?
     * 
     * @param key A property key
     * @return True if a triplet was found with the given key
     */
    public boolean containsTriplet(String key) {
        return _triplets.containsKey(key);
    }

    /**
     * An unmodifiable map containing the triplets specified in this message file.
     * 
     * @return A map containing the triplets specified in this message file
     */
    public Map<String, MessageTriplet> getTriplets() {
        return _triplets;
    }

    /**
     * Retrieve the named triplet for the supplied key.
     * 
     * @param key A property key
     * @return A triplet or null if the specified key could not be found
     */
    public MessageTriplet getTriplet(String key) {
        return _triplets.get(key);
    }

    /**
     * A collection containing message triplets sorted by key.
     * 
     * <p>
     * A modifiable list is returned. It is detached from this MessageFile, so
     * modifications to this list are permitted and will not affect this
     * MessageFile's triplets.
     * </p>
     * 
     * @return A List or triplets sorted by message key
     */
    public List<MessageTriplet> getTripletByKey() {
        // The values are copied before sorting, so the stored map and its order are untouched.
        ArrayList<MessageTriplet> result = new ArrayList<MessageTriplet>(_triplets.values());
        Collections.sort(result, BY_KEY);

        return result;
    }

    /**
     * A collection containing message triplets sorted by identifier.
     * 
     * <p>
     * A modifiable list is returned. It is detached from this MessageFile, so
     * modifications to this list are permitted and will not affect this
     * MessageFile's triplets.
     * </p>
     * 
     * @return A List or triplets sorted by message id
     */
    public List<MessageTriplet> getTripletByID() {
        ArrayList<MessageTriplet> result = new ArrayList<MessageTriplet>(_triplets.values());
        Collections.sort(result, BY_ID);

        return result;
    }
}
