/*
 * Stores a string map as text lines of key, separator and value in a given charset. Writing
 * escapes backslashes, newlines and carriage returns with a backslash so each entry stays on one
 * line. Reading feeds each character through StartState, AppendState and TerminalState, which undo
 * the escapes and end a line at an unescaped newline. Each line is then split at the first
 * separator. The three state objects are created once per codec, and the states reach one another
 * through the static getters.
 */
package com.elrorio.util.codec;

import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class PropertyMapCodec implements Codec<Map<String, String>> {

    private final String charsetName;
    private final String separator;

    private final StartState startState;
    private final AppendState appendState;
    private final TerminalState terminalState;


    public PropertyMapCodec(String charsetName, String separator) {
        this.charsetName = charsetName;
        this.separator = separator;

        this.startState = new StartState(this);
        this.appendState = new AppendState(this);
        this.terminalState = new TerminalState();
    }


    @Override
    public void write(Map<String, String> properties, OutputStream os) throws IOException {
        Writer writer = new OutputStreamWriter(os, charsetName);
        for (Map.Entry entry : properties.entrySet()) {
            writer.write(escape((String)entry.getKey()));
            writer.write(separator);
            // A null value is written as an empty string, so it reads back as "" rather than null.
            writer.write(escape((String)(entry.getValue() == null ? "" : entry.getValue())));
            writer.write('\n');
        }
        writer.flush();
    }

    @Override
    public Map<String, String> read(InputStream is) throws IOException {
        Reader reader = new InputStreamReader(is, charsetName);
        Map<String, String> properties = new HashMap<String, String>();

        String line;
        StringBuffer buffer = new StringBuffer();
        while ((line = readLine(reader, buffer)) != null) {
            if (line.length() == 0) {
                continue;
            }
            // The value starts one character after the separator position and is trimmed; with
            // separator "=" the line "a= b " gives key "a" and value "b".
            int index = line.indexOf(separator);
            if (index == -1) {
                properties.put(line, ""); // store key and no value
            } else if (index == 0) {
                // A line starting with the separator maps to the empty key, and its value is the
                // whole trimmed line, separator included.
                properties.put("", line.trim());
            } else {
                properties.put(line.substring(0, index), line.substring(index+1).trim());
            }
        }

        return properties;
    }


    // the reader takes the character after a backslash as it is
    private static String escape(String text) {
        // For example, "a", newline, "b" is written as "a", backslash, newline, "b", which the
        // reader turns back into "a", newline, "b".
        return text.replace("\\", "\\\\").replace("\n", "\\\n").replace("\r", "\\\r");
    }

    /**
     * Reads one logical line into buffer and clears the buffer before returning it. A blank line
     * comes back as an empty string, and null is returned only at end of input with nothing
     * buffered, so a last line without a newline is still returned.
     */
    private String readLine(Reader reader, StringBuffer buffer) throws IOException {
        int value;
        LineParserState state = new StartState(this);
        while ((value = reader.read()) != -1) {
            state = state.accept((char)value, buffer);
            if (! state.canContinue()) {
                break;
            }
        }
        if (value == -1 && buffer.length() != 0) {
            String line = buffer.toString();
            buffer.setLength(0);
            return line;
        } else if (value == -1 && buffer.length() == 0) {
            return null;
        }

        String line = buffer.toString();
        buffer.setLength(0);
        return line;
    }


    static AppendState getAppendState(PropertyMapCodec propertyMapCodec) {
        return propertyMapCodec.appendState;        
    }

    static TerminalState getTerminalState(PropertyMapCodec propertyMapCodec) {
        return propertyMapCodec.terminalState;
    }

    static StartState getStartState(PropertyMapCodec propertyMapCodec) {
        return propertyMapCodec.startState;
    }

}
