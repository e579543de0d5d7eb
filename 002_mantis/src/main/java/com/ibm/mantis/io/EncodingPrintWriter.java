/*
 * Wraps a Writer and, once encoding is on, rewrites each character so the output is printable
 * ASCII. Backslash, newline, return, tab and form feed become two-character escapes. Other
 * characters outside space to tilde become backslash-u plus four lowercase hex digits. A chosen
 * set of special characters gets a backslash prefix. String and char-array writes are split into
 * single characters and routed through write(int), so escaping applies on every write path; with
 * encoding off, characters pass through unchanged.
 */
package com.ibm.mantis.io;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A special PrintWriter capable of escaping control characters and characters
 * outside of printable ASCII, writing the latter as <code>\\uXXXX</code>
 * sequences. Optionally, a set of special characters is preceded by an escape
 * character. The default behaviour of this class is to not reencode.
 */
public class EncodingPrintWriter extends PrintWriter {

    /**
     * Tab, return, newline and form feed are already handled by the switch in write(int), so only
     * '=', ':', space, '#' and '!' actually get the plain backslash prefix.
     */
    private static final String specialKeyChars = "=: \t\r\n\f#!";
    private static final String specialJavaChars = "\"";

    private boolean _encoding = false;
    private String _specialChars = null;

    public EncodingPrintWriter(Writer w) {
        super(w);
    }

    /**
     * Each setter overwrites both fields, so the last call wins; this one escapes with no
     * special-character prefixes.
     */
    public void setEncoding(boolean encode) {
        _encoding = encode;
        _specialChars = null;
    }

    public void setJavaEncoding(boolean encode) {
        _encoding = encode;
        _specialChars = encode ? specialJavaChars : null;
    }

    public void setPropertyEncoding(boolean encode) {
        _encoding = encode;
        _specialChars = encode ? specialKeyChars : null;
    }

    @Override
    public void write(String s, int off, int len) {
        write(s.toCharArray(), off, len);
    }

    @Override
    public void write(char[] buf, int off, int len) {
        int end = off + len;
        for (int i = off; i < end; i++) {
            write(buf[i]);
        }
    }

    @Override
    public void write(int c) {
        if (!_encoding) {
            super.write(c);
            return;
        }

        switch (c) {
            case '\\': {
                super.write('\\');
                super.write('\\');
                break;
            }
            case '\n': {
                super.write('\\');
                super.write('n');
                break;
            }
            case '\r': {
                super.write('\\');
                super.write('r');
                break;
            }
            case '\t': {
                super.write('\\');
                super.write('t');
                break;
            }
            case '\f': {
                super.write('\\');
                super.write('f');
                break;
            }
            default: {
                // Example: 'é' (0xE9) is written as backslash-u followed by 00e9. A char is 16
                // bits, so four nibbles cover it.
                if ((c < ' ') || (c > '~')) {
                    super.write('\\');
                    super.write('u');
                    super.write(toHex((c >> 12) & 0xF));
                    super.write(toHex((c >> 8) & 0xF));
                    super.write(toHex((c >> 4) & 0xF));
                    super.write(toHex(c & 0xF));
                }
                else {
                    if ((_specialChars != null) && (_specialChars.indexOf(c) != -1)) {
                        super.write('\\');
                    }
                    super.write(c);
                }
            }
        }
    }

    private int toHex(int c) {
        return (c > 9) ? (c - 10 + 'a') : (c + '0');
    }
}
