/*
 * Reads one line byte by byte while a ProgressSpinner runs on another thread, and shuts the
 * spinner down when the line ends at LF, at CRLF, at CR followed by end of stream, or at end of
 * stream alone. A line with no characters read yields null.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class SpinnerLineReader {

	private SpinnerLineReader() {}

	public static char[] readLine(InputStream in, final String message) throws IOException {
		ProgressSpinner spinner = new ProgressSpinner(message);
		new Thread(spinner).start();

		char[] line = new char[128];
		int avail = line.length, c, i = 0;

		while (true) {
			switch (c = in.read()) {
				case -1:
				case '\n':
					spinner.shutdown();
					if (i == 0)
						return null;

					char[] rc = new char[i];
					System.arraycopy(line, 0, rc, 0, i);
					Arrays.fill(line, ' ');
					return rc;

				case '\r':
					int c2 = in.read();
					// A lone CR is kept: the next byte is pushed back, and control falls through
					// to the default case, which stores the CR itself.
					if (c2 != '\n' && c2 != -1) {
						if (!(in instanceof PushbackInputStream))
							in = new PushbackInputStream(in);

						((PushbackInputStream) in).unread(c2);
					} else {
						spinner.shutdown();
						if (i == 0)
							return null;

						rc = new char[i];
						System.arraycopy(line, 0, rc, 0, i);
						Arrays.fill(line, ' ');
						return rc;
					}

				default:
					// When full, the buffer grows by 128: at i = 128, tmp gets 256 slots and avail
					// becomes 127, the -1 reserving the slot written below.
					if (--avail < 0) {
						char[] tmp = new char[i + 128];
						avail = tmp.length - i - 1;

						System.arraycopy(line, 0, tmp, 0, i);

						Arrays.fill(line, ' ');
						line = tmp;
					}

					line[i++] = (char) c;
					break;
			}
		}
	}

}
