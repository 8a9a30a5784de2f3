/*
 * Sends an MLST command for one name, checks that the reply is positive, and parses the reply's
 * second line into an FtpFile that getFile then returns. setFilename must be called before
 * execute, because isValid requires a non-null filename; an empty filename sends the default
 * command with no argument. Any failure while reading or parsing the reply is rethrown as an
 * FtpException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 *  The MLST request command (Machine Listing). The second line of the reply
 *  is parsed into the resulting file description.
 *
 */
public final class MLSTRequest extends AbstractRequest {

    private static final String defaultCommand = decode("");
    private static final String[] messages = new String[] { decode(""), decode("") };
    /**
     * Every request shares this one parser instance.
     */
    private static final MLSDParser parser = new MLSDParser();

    /**
     *  Reverses the XOR scrambling applied to the string constants of this class.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private String filename;
    private FtpFile file;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        Preconditions.checkNotNull(filename);
        this.filename = filename;
    }

    public FtpFile getFile() {
        return file;
    }

    @Override
    public boolean isValid() {
        return filename != null;
    }

    @Override
    public void execute(ClientProtocolInterpreter cpi) throws FtpException {
        Preconditions.checkNotNull(cpi);
        assertIsValid();
        // A non-empty filename is appended to the messages[1] prefix; an empty one sends
        // defaultCommand instead.
        String command = filename.length() > 0 ? (messages[1] + filename) : defaultCommand;
        cpi.sendCommand(command);

        String reply = cpi.receiveReply();
        assertIsPositive(reply);

        BufferedReader reader = new BufferedReader(new StringReader(reply));
        try {
            // The first line of the reply is skipped, since the entry is on the second line. A
            // one-line reply throws here, and the catch below rewraps that exception as an
            // FtpException with the same message.
            reader.readLine();
            reply = reader.readLine();
            if (reply == null) {
                throw new Exception(messages[0]);
            }
            file = parser.parse(reply);
        } catch (Exception exc) {
            // The catch also wraps any exception from parser.parse, so execute reports only
            // FtpException, plus whatever cpi and assertIsPositive throw before the try.
            throw new FtpException(exc.getMessage(), exc);
        }
    }
}
