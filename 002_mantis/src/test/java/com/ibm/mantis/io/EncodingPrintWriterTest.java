/*
 * Prints the same text once in each of four writer modes and compares the combined output.
 */
package com.ibm.mantis.io;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

public class EncodingPrintWriterTest {

    /**
     * Holds a space, an equals sign, a quote, a backslash, é and a tab, characters that the modes
     * escape differently.
     */
    private static final String TEXT = "a b=\"\\\u00e9\t";

    @Test
    public void writesPlainOrEscapedForAPropertiesKeyOrAJavaString() {
        StringWriter out = new StringWriter();
        EncodingPrintWriter writer = new EncodingPrintWriter(out);
        writer.print(TEXT);
        writer.setPropertyEncoding(true);
        writer.print(TEXT);
        writer.setJavaEncoding(true);
        writer.print(TEXT);
        writer.setEncoding(true);
        writer.print(TEXT);
        writer.flush();
        // The segments follow print order: unchanged; key escaping of space and equals; Java
        // escaping of the quote; and last, neither.
        assertEquals(TEXT
                + "a\\ b\\=\"\\\\\\u00e9\\t"
                + "a b=\\\"\\\\\\u00e9\\t"
                + "a b=\"\\\\\\u00e9\\t", out.toString());
    }
}
