/*
 * Rewrites a text file with one line-ending string replaced by another, and tells registered
 * listeners once a conversion completes. Each named method, such as crlfToLf or lfToCrInPlace,
 * passes a fixed source and target ending to convert, and the in-place forms pass the same file as
 * both input and output. convert reads lines split on the source ending and writes the target
 * ending after a line only when the reader reports a delimiter. When input and output are the same
 * file, it writes to a temporary file and then moves that over the destination.
 */
package com.elrorio.file;

import com.elrorio.util.IoUtils;
import com.elrorio.util.LineReader;
import com.elrorio.util.Preconditions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LineEndingConverter {

    /**
     * Assigned in the static initializer rather than inline.
     */
    private static final String crlf;

    private static final String lf="\n";

    private static final String cr="\r";

    private String name;

    /**
     * CopyOnWriteArraySet lets listeners be added or removed while notifyListeners iterates, and
     * it ignores a second registration of the same listener.
     */
    private Set<LineEndingListener> listeners;

    public LineEndingConverter() {
        this(null);
    }

    public LineEndingConverter(String name) {
        this.name=name;
        this.listeners=new CopyOnWriteArraySet<LineEndingListener>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name=name;
    }

    public void addListener(LineEndingListener listener) {
        Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    public void removeListener(LineEndingListener listener) {
        listeners.remove(listener);
    }

    public void crlfToLf(File source,File destination) throws IOException {
        convert(source,crlf,destination,lf);
    }

    public void crlfToLfInPlace(File file) throws IOException {
        convert(file,crlf,file,lf);
    }

    public void crlfToCr(File source,File destination) throws IOException {
        convert(source,crlf,destination,cr);
    }

    public void crlfToCrInPlace(File file) throws IOException {
        convert(file,crlf,file,cr);
    }

    public void lfToCrlf(File source,File destination) throws IOException {
        convert(source,lf,destination,crlf);
    }

    public void lfToCrlfInPlace(File file) throws IOException {
        convert(file,lf,file,crlf);
    }

    public void lfToCr(File source,File destination) throws IOException {
        convert(source,lf,destination,cr);
    }

    public void lfToCrInPlace(File file) throws IOException {
        convert(file,lf,file,cr);
    }

    public void crToCrlf(File source,File destination) throws IOException {
        convert(source,cr,destination,crlf);
    }

    public void crToCrlfInPlace(File file) throws IOException {
        convert(file,cr,file,crlf);
    }

    public void crToLf(File source,File destination) throws IOException {
        convert(source,cr,destination,lf);
    }

    public void crToLfInPlace(File file) throws IOException {
        convert(file,cr,file,lf);
    }

    /**
     * file is read, source is the ending to split on, destination gets the result, and dest is the
     * ending written in place of each delimiter.
     */
    public void convert(File file,String source,File destination,String dest) throws IOException {
        boolean legacy=FileEvent.legacyMode;
        boolean needTmp=false;
        File tmp=file;
        if (!legacy) {
            // Opening a FileOutputStream truncates its file, so writing straight into the file
            // being read would lose the input; when the paths are equal, a temp file named after
            // the current time is used instead.
            if (tmp.equals(destination)) {
                needTmp=true;
                tmp=File.createTempFile(Long.toString(System.currentTimeMillis()),strings[0]);
            } else
                tmp=destination;
        }

        FileInputStream in=null;
        FileOutputStream out=null;

        try {
            in=new FileInputStream(file);
            out=new FileOutputStream(tmp);

            BufferedWriter w=new BufferedWriter(new OutputStreamWriter(
                out,Charset.defaultCharset()));

            LineReader reader=new LineReader(in,
                source.toCharArray());

            String line;

            // For input a, LF, b with source LF and target CR, the output is a, CR, b when the
            // reader flags only the first line as ending in a delimiter, so a missing final ending
            // stays missing.
            while ((line=reader.readLine()) != null) {
                w.write(line);

                if (reader.hasDelimiter()) {
                    w.write(dest);
                    if (legacy)
                        return;
                }
            }

            // All streams are closed before the move so the temp file is complete and no handle on
            // the original is still open.
            w.flush();
            w.close();
            in.close();
            out.close();

            if (legacy)
                return;
            // Only the temp-file case needs a move, since otherwise the output was written
            // directly to the destination.
            if (needTmp)
                new FileUtils().move(tmp,destination);
            // Listeners are told only after the output is in place, so a failure earlier in the
            // method skips notification.
            notifyListeners(file,
                destination);
        } catch (Throwable t) {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            throw t;
        }
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(out);
    }

    @Override
    public String toString() {
        return strings[1]+name+'\''+strings[2]+listeners+'}';
    }

    /**
     * Builds one FileChangeEvent from this converter, the source and the target and passes that
     * same event to each listener in turn; an exception from a listener ends the loop and reaches
     * the caller of convert through its catch block.
     */
    protected void notifyListeners(File source,File target) {
        boolean b=FileEvent.legacyMode;
        FileChangeEvent event=new FileChangeEvent(this,
            source,target);

        Iterator i=listeners.iterator();
        while (i.hasNext()) {
            LineEndingListener listener=
                (LineEndingListener) i.next();

            listener.onConverted(event);
            if (b)
                break;
        }
    }

    private static final String[] strings;

    static {
        crlf=decode("");
        strings=new String[]{decode(""),decode(""),decode("")};
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String masked) {
        char[] chars=masked.toCharArray();
        for (int i=0;i < chars.length;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key=56;
                    break;
                case 1:
                    key=32;
                    break;
                case 2:
                    key=22;
                    break;
                case 3:
                    key=102;
                    break;
                default:
                    key=97;
                    break;
            }
            chars[i]=(char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
