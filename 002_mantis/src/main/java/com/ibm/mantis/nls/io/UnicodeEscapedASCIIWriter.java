package com.ibm.mantis.nls.io;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A Writer that passes ASCII through as it is and writes every other
 * character as a <code>\\uXXXX</code> escape.
 */
public class UnicodeEscapedASCIIWriter extends FilterWriter {

	public UnicodeEscapedASCIIWriter(Writer out) {
		super(out);
	}

	@Override
	public void write(int c) throws IOException {
		if (c < 0x80) {
			super.write(c);
			return;
		}

		// a backslash, "u" and the hex digits padded to four with zeros
		String hex = Integer.toHexString(c);
		super.write("\\u0000", 0, 6 - hex.length());
		super.write(hex, 0, hex.length());
	}

	@Override
	public void write(char[] buf, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			write(buf[i]);
		}
	}

	@Override
	public void write(String s, int off, int len) throws IOException {
		write(s.toCharArray(), off, len);
	}
}
