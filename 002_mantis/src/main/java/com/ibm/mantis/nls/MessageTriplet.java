package com.ibm.mantis.nls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * This class represents a message triplet read from an <code>.nlsprops</code>
 * file. Message triplets contain a message, explanation, and user action.
 * Some notable properties of these triplets:
 * <ul>
 * <li>All three elements must exist, and the message must start with a
 * well-formed identifier, in order for the triplet to be valid.</li>
 * <li>The identifier for the message. It is built from a component prefix,
 * a four digit message number and a severity (e.g. ADMA0001I). This field
 * can be accessed via the {@link #getID()} method.</li>
 * <li>The component prefix for the message. An example could be WSSS0023W
 * where WSSS is the prefix. This field can be accessed via the
 * {@link #getComponent()} method.</li>
 * <li>The severity of the message. This is one of I, A, W, or E. This field
 * can be accessed via the {@link #getSeverity()} method.</li>
 * <li>The key used to locate the message in the overall MessageFile. The key
 * is what uniquely distinguishes one triplet from another in a file. This
 * field can be accessed via the {@link #getKey()} method</li>
 * </ul>
 * </p>
 * 
 * <p>
 * This class also exposes explanations, user actions, and messages as simple
 * textual values.
 * </p>
 */
public class MessageTriplet {

    public static final String USER_ACTION = ".useraction";
    public static final String EXPLANATION = ".explanation";

    /**
     * An ID is 4 to 5 uppercase letters or digits, four digits and a severity of I, W, E or A,
     * then ": " and any text; DOTALL lets the text span lines. For "ADMA0001I: x" the prefix
     * backtracks to ADMA, because taking ADMA0 would leave only three digits. For "CWPMC0004E:
     * ..." the groups are CWPMC0004E, CWPMC and E.
     */
    private static final Pattern PARSER =
            Pattern.compile("^(([A-Z0-9]{4,5})\\d{4}([IWEA])): .*\\z",
              Pattern.DOTALL | Pattern.MULTILINE);

    private final String _key;
    private final String _component;
    private final String _id;
    private final String _severity;

    private final String _message;
    private final String _explanation;
    private final String _userAction;

    private final boolean _valid;

    /**
     * Create a new message triplet.
     * 
     * @param key Property key of the message
     * @param message Full localized message string (i.e. ADMC0011E: ...)
     * @param explanation Explanation for the message
     * @param userAction User action for the message
     */
    public MessageTriplet(String key, String message, String explanation, String userAction) {
        _key = key;
        _message = message;
        _explanation = explanation;
        _userAction = userAction;

        /* Parsed metadata will go here */

        Matcher matcher = null;

        // A null message leaves the matcher null, so the parsed fields below stay null.
        if (message != null) {
            matcher = PARSER.matcher(message);
        }

        // A message that does not start with a well-formed ID leaves component, ID and severity
        // null, which makes the triplet invalid.
        if ((matcher != null) && matcher.matches()) {
            _component = matcher.group(2);
            _id = matcher.group(1);
            _severity = matcher.group(3);
        }
        else {
            _component = null;
            _id = null;
            _severity = null;
        }

        /* Valid only if no field is missing */

        _valid =
                (_key != null) &&
                (_id != null) &&
                (_severity != null) &&
                (_message != null) &&
                (_explanation != null) &&
                (_userAction != null);
    }

    /**
     * Is this a valid translation triplet?
     * 
     * @return True if all of the class fields are set
     */
    public boolean isValid() {
        return _valid;
    }

    /**
     * The property key under which the message of this triplet is stored.
     * 
     * @return Message property key
     */
    public String getKey() {
        return _key;
    }

    /**
     * Is there an explanation attached to this message?
     * 
     * @return True if an explanation is attached to this message
     */
    public boolean hasExplanation() {
        return _explanation != null;
    }

    /**
     * Access the explanation associated with this message.
     * 
     * @return The explanation associated with this message
     */
    public String getExplanation() {
        return _explanation;
    }

    /**
     * Does a message exist for this entry?
     * 
     * @return True if a message exists
     */
    public boolean hasMessage() {
        return _message != null;
    }

    /**
     * Access the message for this message argument triplet.
     * 
     * @return Message for this triplet
     */
    public String getMessage() {
        return _message;
    }

    /**
     * The component prefix, the lead portion of the message id.
     * 
     * @return Message component prefix (i.e. CWPMC)
     */
    public String getComponent() {
        // This is null when the message did not start with a well-formed ID.
        return _component;
    }
    
    /**
     * The message identifier parsed from the start of the message (e.g.
     * ADMA0026E).
     * 
     * @return Message identifier (i.e. ADMA0026E)
     */
    public String getID() {
        return _id;
    }

    /**
     * Access the base identifier for this message triplet. That is to say
     * the message identifier without the trailing severity character (i.e.
     * WPDL6370).
     * 
     * @return The base translation triplet identifier
     */
    public String getBaseID() {
        if (_id != null) {
            // Only the one trailing severity character is dropped, e.g. CWPMC0004E becomes
            // CWPMC0004.
            return _id.substring(0, _id.length() - 1);
        }
        else {
            return null;
        }
    }

    /**
     * The severity code of the message, one of I, W, E or A.
     * 
     * @return The severity code
     */
    public String getSeverity() {
        return _severity;
    }

    /**
     * <p>
     * Is there a user action attached to this message?
     * </p>
     * 
     * @return True if a user action is attached to this message
     */
    public boolean hasUserAction() {
        return _userAction != null;
    }

    /**
     * Access the user action associated with this message.
     * 
     * @return The user action associated with this message
     */
    public String getUserAction() {
        return _userAction;
    }
}
