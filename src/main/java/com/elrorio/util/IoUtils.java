package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;

public class IoUtils {

    public static final int EOF = -1;

    public static IOException asIOException(Throwable e) {
        return Exceptions.toIOException(e);
    }

    ///////////////////////////////////////////////
    //                  close
    ///////////////////////////////////////////////

    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable t) {
                logWarning(strings[3], t);
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable t) {
                logWarning(strings[3], t);
            }
        }
    }

    public static void closeQuietly(InputStream inputStream, OutputStream outputStream) {
        closeQuietly(inputStream);
        closeQuietly(outputStream);
    }

    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable t) {
                logWarning(strings[6], t);
            }
        }
    }

    public static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Throwable t) {
                logWarning(strings[0], t);
            }
        }
    }

    public static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable t) {
                logWarning(strings[1], t);
            }
        }
    }

    public static void closeQuietly(ServerSocket serverSocket) {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Throwable t) {
                logWarning(strings[1], t);
            }
        }
    }

    public static void closeQuietly(DatagramSocket datagramSocket) {
        if (datagramSocket != null) {
            try {
                datagramSocket.close();
            } catch (Throwable t) {
                logWarning(strings[1], t);
            }
        }
    }

    public static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Throwable t) {
                logWarning(strings[8], t);
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                logWarning(strings[9], t);
            }
        }
    }

    public static void closeQuietly(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (Throwable t) {
                logWarning(strings[5], t);
            }
        }
    }

    public static void closeQuietly(Channel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (Throwable t) {
                logWarning(strings[2], t);
            }
        }
    }

    ///////////////////////////////////////////////
    //                   copy
    ///////////////////////////////////////////////

    public static long copy(InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long count = 0;
        int n;
        while (EOF != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        return copy(inputStream, outputStream, 1024);
    }

    public static long copyToFile(InputStream inputStream, File file, int bufferSize) throws IOException {
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            return copy(inputStream, out, bufferSize);
        }
    }

    public static long copyToFile(InputStream inputStream, File file) throws IOException {
        return copyToFile(inputStream, file, 1024);
    }

    public static long copyToStream(File file, OutputStream os, int bufferSize) throws IOException {
        try (InputStream is = Files.newInputStream(file.toPath())) {
            return copy(is, os, bufferSize);
        }
    }

    public static long copyToStream(File file, OutputStream os) throws IOException {
        return copyToStream(file, os, 1024);
    }

    public static long copy(Reader reader, Writer writer, int bufferSize) throws IOException {
        char[] buffer = new char[bufferSize];
        long count = 0;
        int n;
        while (EOF != (n = reader.read(buffer))) {
            writer.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void copyLines(BufferedReader reader, BufferedWriter writer) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            writer.write(line);
            writer.newLine();
        }
        writer.flush();
    }

    public static long copyFile(File from, File to) throws IOException {
        try (InputStream is = Files.newInputStream(from.toPath()); OutputStream os = Files.newOutputStream(to.toPath())) {
            return copy(is, os);
        }
    }

    public static File transferFile(File from, File to) throws IOException {
        FileChannel source = null;
        WritableByteChannel destination = null;
        try {
            source = new FileInputStream(from).getChannel();
            destination = Channels.newChannel(Files.newOutputStream(to.toPath()));
            // one call may move fewer bytes than asked for
            long position = 0;
            long size = source.size();
            long moved;
            while (position < size && (moved = source.transferTo(position, size - position, destination)) > 0) {
                position += moved;
            }
            return to;
        } finally {
            closeQuietly(source);
            closeQuietly(destination);
        }
    }

    ///////////////////////////////////////////////
    //              transfer
    ///////////////////////////////////////////////

    public static long download(URL url, File file) throws IOException {
        try (InputStream is = url.openStream(); OutputStream os = Files.newOutputStream(file.toPath())) {
            return copy(is, os);
        }
    }

    public static long upload(File file, URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setDoOutput(true);
        long count;
        try (InputStream is = Files.newInputStream(file.toPath()); OutputStream os = connection.getOutputStream()) {
            count = copy(is, os);
        }
        // an HTTP request is sent, and its status checked, when its response is read
        if (connection instanceof HttpURLConnection) {
            connection.getInputStream().close();
        }
        return count;
    }

    ///////////////////////////////////////////////
    //                read
    ///////////////////////////////////////////////

    /**
     * Returns an unsigned 8 bit value as an int between 0 and 255

     * @throws java.io.EOFException If zero bytes are read
     * @throws IOException For any IOException encountered
     * @return int An unsigned 8 bit value as an int between 0 and 255
     */
    public static int readUnsignedByte(InputStream inputStream) throws IOException {
        int i = inputStream.read();
        if (i == EOF) {
            throw new EOFException();
        }
        return i & 0xff;
    }

    public static byte[] readFully(byte[] buffer, InputStream is) throws IOException {
        return readFully(buffer, 0, buffer.length, is);
    }

    public static byte[] readFully(byte[] buffer, int offset, int length, InputStream is) throws IOException {
        while (length > 0) {
            int i = is.read(buffer, offset, length);
            if (i == EOF) {
                throw new EOFException();
            }
            offset += i;
            length -= i;
        }
        return buffer;
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int curr;
        while ((curr = inputStream.read()) != EOF) {
            baos.write(curr);
        }

        return baos.toByteArray();
    }

    public static String readString(InputStream inputStream, String charsetName) throws IOException {
        return new String(readAllBytes(inputStream), charsetName);
    }

    public static String readString(Reader reader) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        int curr;
        while ((curr = reader.read()) != EOF) {
            stringBuilder.append((char) curr);
        }
        return stringBuilder.toString();
    }

    public static byte[] readUntil(InputStream is, byte[] delimiter, boolean includeDelimiter) throws IOException {
        ByteBuilder bb = new ByteBuilder(64);
        int n = readUntilDelimiter(is, bb, delimiter, includeDelimiter, Integer.MAX_VALUE);
        return n != EOF ? bb.toByteArray() : null;
    }

    /**
     * Reads into the buffer until the delimiter is found, the stream ends or maxNumBytesToRead
     * bytes have been read. Returns the number of bytes kept, or EOF if nothing could be read.
     */
    public static int readUntilDelimiter(InputStream inputStream, ByteBuilder buffer, byte[] delimiter,
                                          boolean includeDelimiter, int maxNumBytesToRead) throws IOException {
        int count = 0;
        int n = 0;
        int currentChar;
        while ((currentChar = inputStream.read()) != EOF) {
            n = 1;
            ++count;
            buffer.append((byte) currentChar);
            boolean delimiterFound = false;
            int currentDelimiterIndex = 0;
            // a byte that breaks a partial match is checked again as the delimiter's start
            while (currentChar == (delimiter[currentDelimiterIndex] & 0xff)
                    || currentDelimiterIndex > 0 && currentChar == (delimiter[currentDelimiterIndex = 0] & 0xff)) {
                if (++currentDelimiterIndex == delimiter.length) {
                    delimiterFound = true;
                    break;
                }
                currentChar = inputStream.read();
                if (currentChar == EOF) {
                    break;
                }
                ++count;
                buffer.append((byte) currentChar);
            }
            if (currentChar == EOF || delimiterFound || count >= maxNumBytesToRead) {
                break;
            }
        }

        if (n != 0) {
            if (!includeDelimiter &&
                    buffer.endsWith(delimiter)) {
                buffer.setPosition(buffer.getLength() - delimiter.length);
                count -= delimiter.length;
            }
        }

        return n != 0 ? count : EOF;
    }

    public static int readUntil(Reader reader, StringBuffer sb, String delimiter, boolean includeDelimiter) throws IOException {
        return readUntilDelimiter(reader, sb, delimiter, includeDelimiter, Integer.MAX_VALUE);
    }

    public static int readUntilDelimiter(Reader reader, StringBuffer sb, String delimiter, boolean includeDelimiter, int maxChars) throws IOException {
        int count = 0;
        int n = 0;
        int currentChar;
        while ((currentChar = reader.read()) != EOF) {
            n = 1;
            ++count;
            sb.append((char) currentChar);
            boolean delimiterFound = false;
            int currentDelimiterIndex = 0;
            while (currentChar == delimiter.charAt(currentDelimiterIndex)
                    || currentDelimiterIndex > 0 && currentChar == delimiter.charAt(currentDelimiterIndex = 0)) {
                if (++currentDelimiterIndex == delimiter.length()) {
                    delimiterFound = true;
                    break;
                }
                currentChar = reader.read();
                if (currentChar == EOF) {
                    break;
                }
                ++count;
                sb.append((char) currentChar);
            }
            if (currentChar == EOF || delimiterFound || count >= maxChars) {
                break;
            }
        }

        if (n != 0) {
            if (!includeDelimiter && sb.toString().endsWith(delimiter)) {
                sb.delete(sb.length() - delimiter.length(), sb.length());
                count -= delimiter.length();
            }
        }

        return n != 0 ? count : EOF;
    }

    // props

    public static Properties loadProperties(InputStream is, Properties defaults) throws IOException {
        Properties properties = new Properties(defaults);
        properties.load(new InputStreamReader(is, ByteStrings.charset(strings[4])));
        return properties;
    }

    public static void storeProperties(Properties properties, String comments, OutputStream os) throws IOException {
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(os, ByteStrings.charset(strings[4]));
        properties.store(outputStreamWriter, comments);
        outputStreamWriter.flush();
    }

    ///////////////////////////////////////////////
    //                read and close
    ///////////////////////////////////////////////

    public static byte[] readAllBytesAndClose(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            copy(inputStream, baos);
            return baos.toByteArray();
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static String readAllAndClose(Reader reader) throws IOException {
        try {
            StringWriter sw = new StringWriter();
            copy(reader, sw, 1024);
            return sw.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    public static byte[] readBytes(File file) throws IOException {
         return readAllBytesAndClose(Files.newInputStream(file.toPath()));
    }

    public static String readString(File file, String charsetName) throws IOException {
        try (InputStream is = Files.newInputStream(file.toPath())) {
            return readAllAndClose(new InputStreamReader(is, charsetName));
        }
    }

    public static Properties loadPropertiesAndClose(InputStream is, Properties defaults) throws IOException {
        try {
            return loadProperties(is, defaults);
        } finally {
            closeQuietly(is);
        }
    }

    public static Properties loadProperties(File file, Properties defaults) throws IOException {
        return loadPropertiesAndClose(Files.newInputStream(file.toPath()), defaults);
    }

    public static Properties loadProperties(Class clazz, String path, Properties defaults) throws IOException {
        return loadPropertiesAndClose(clazz.getResourceAsStream(path), defaults);
    }

    ///////////////////////////////////////////////
    //                write and close
    ///////////////////////////////////////////////

    public static void writeBytes(byte[] bytes, OutputStream os) throws IOException {
        try {
            os.write(bytes);
            os.flush();
        } finally {
            closeQuietly(os);
        }
    }

    public static void writeString(String data, Writer writer) throws IOException {
        try {
            writer.write(data);
        } finally {
            closeQuietly(writer);
        }
    }

    public static void copyAndClose(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            copy(inputStream, outputStream);
            outputStream.flush();
        } finally {
            closeQuietly(inputStream, outputStream);
        }
    }

    public static File writeBytes(byte[] buffer, File file) throws IOException {
        writeBytes(buffer, Files.newOutputStream(file.toPath()));
        return file;
    }

    public static File writeStream(InputStream is, File file) throws IOException {
        try (OutputStream os = Files.newOutputStream(file.toPath())) {
            copy(is, os);
            return file;
        } finally {
            closeQuietly(is);
        }
    }

    public static void copyToStreamAndClose(File file, OutputStream outputStream) throws IOException {
        try (InputStream is = Files.newInputStream(file.toPath())) {
            copy(is, outputStream);
            outputStream.flush();
        } finally {
            closeQuietly(outputStream);
        }
    }

    public static void writeString(String data, File file, String charsetName) throws IOException {
        try (OutputStream os = Files.newOutputStream(file.toPath())) {
            writeString(data, new OutputStreamWriter(os, charsetName));
        }
    }

    public static void storePropertiesAndClose(Properties properties, String comments, OutputStream os) throws IOException {
        try {
            storeProperties(properties, comments, os);
            os.flush();
        } finally {
            closeQuietly(os);
        }
    }

    public static void storeProperties(Properties properties, String comments, File file) throws IOException {
        storePropertiesAndClose(properties, comments, Files.newOutputStream(file.toPath()));
    }

    // Private

    private static void logWarning(String string, Throwable t) {
        java.util.logging.Logger.getLogger(strings[7]).log(Level.WARNING, string, t);
    }

    private static final String[] strings = decodeStrings();

    private static String[] decodeStrings() {
        String[] s = new String[10];                                        int si = 0; String d = ""; int e = -1;
        do {
            char[] c = d.toCharArray();
            for (int i = 0, n = c.length; n > i; i++) {
                c[i] ^= i % 5 == 0 ? '\u0004' : i % 5 == 1 ? '%' : i % 5 == 2 ? '^' : i % 5 == 3 ? '-' : 'u';
            }
            d = new String(c).intern();
            switch (e) {
            default: s[si] = d;  si = 1;  d = "";  e = 0; break;
            case 0: s[si] = d;  si = 2;  d = "";  e = 1; break;
            case 1: s[si] = d;  si = 3;  d = "";  e = 2; break;
            case 2: s[si] = d;  si = 4;  d = "";  e = 3; break;
            case 3: s[si] = d;  si = 5;  d = "";  e = 4; break;
            case 4: s[si] = d;  si = 6;  d = "";  e = 5; break;
            case 5: s[si] = d;  si = 7;  d = "";  e = 6; break;
            case 6: s[si] = d;  si = 8;  d = "";  e = 7; break;
            case 7: s[si] = d;  si = 9;  d = "";  e = 8; break;
            case 8: s[si] = d; return s;
            }
        } while (true);
    }

    // Prevent instantiation

    private IoUtils() {}
}
