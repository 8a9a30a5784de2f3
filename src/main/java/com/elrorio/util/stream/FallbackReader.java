package com.elrorio.util.stream;

import com.elrorio.util.Exceptions;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class FallbackReader<T> implements PullSource<T> {
    
    private final StreamEndpointSpec source;
    private final List<ObjectReader<T>> readers;
    
    private static final String[] strings;
    
    @SafeVarargs
    public FallbackReader(StreamEndpointSpec source, ObjectReader<T> ... readers) {
        this(source, Arrays.asList(readers));
    }

    public FallbackReader(StreamEndpointSpec source, List<ObjectReader<T>> readers) {
        Preconditions.checkNotNull(source);
        this.source = source;
        Preconditions.checkNotNull(readers);
        this.readers = readers;
    }
    
    @Override
    public boolean readAllowed() {
        return source.readAllowed();
    }
    
    @Override
    public T next() throws IOException {
        Exception exception = null;
        for (ObjectReader<T> reader : readers) {
            try {
                return readFrom(reader);
            } catch (Exception e) {
                exception = e;
            }
        }
        throw Exceptions.propagate(exception);
    }
    
    private T readFrom(ObjectReader<T> reader) throws IOException {
        try (InputStream stream = source.getInputStream()) {
            return reader.read(stream);
        }
    }
    
    
    @Override
    public String toString() {
        return strings[1]
               + source
               + strings[0]
               + readers +
               '}';
    }

    static {
        String encoded = "";
        int step = -1;
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        while (true) {
            String text = encoded;
            int currentStep = step;
            char[] chars = text.toCharArray();
            int length = chars.length;
            for (int i = 0; length > i; ++i) {
                char ch = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = '^';
                        break;
                    case 1:
                        key = '-';
                        break;
                    case 2:
                        key = '\u000f';
                        break;
                    case 3:
                        key = 'x';
                        break;
                    default:
                        key = ' ';
                }
                chars[i] = (char) (ch ^ key);
            }
            String value = new String(chars).intern();
            switch (currentStep) {
                case 0:
                    target[index] = value;
                    break;
                default:
                    target[index] = value;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
            break;
        }

        strings = decoded;
    }
}
