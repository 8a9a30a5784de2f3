package com.elrorio.util.check;

import com.elrorio.util.Preconditions;

import java.util.function.Function;

/**
 * A named value taken from the arguments: the argument after the name is the value, converted to T.
 * A required request whose name is not given fails validation.
 */
public class NameRequest<T> implements Request {

    // Opaque switch read by the validators; it stays false.
    public static boolean bailOut;

    private final String name;
    private final boolean required;
    private final Function<String, T> converter;
    private T value;
    private boolean set;

    public static NameRequest<String> ofString(String name, boolean required) {
        // The text is stored unchanged, null included.
        return new NameRequest<>(name, required, text -> text);
    }

    public static NameRequest<Integer> ofInteger(String name, boolean required) {
        // Bad text throws NumberFormatException out of setName, leaving the earlier value and flag
        // as they were.
        return new NameRequest<>(name, required, Integer::valueOf);
    }

    public static NameRequest<Long> ofLong(String name, boolean required) {
        return new NameRequest<>(name, required, Long::valueOf);
    }

    public static NameRequest<Boolean> ofBoolean(String name, boolean required) {
        // This never throws: any text but "true", in any letter case, gives false.
        return new NameRequest<>(name, required, Boolean::valueOf);
    }

    public NameRequest(String name, boolean required, Function<String, T> converter) {
        Preconditions.checkNotNull(name);
        this.name = name;
        this.required = required;
        Preconditions.checkNotNull(converter);
        this.converter = converter;
    }

    public String getName() {
        return name;
    }

    // Takes the text that followed the name as the value.
    public void setName(String text) {
        // The flag is set only after conversion succeeds.
        value = converter.apply(text);
        set = true;
    }

    public boolean exists() {
        return required;
    }

    public boolean isSet() {
        return set;
    }

    public T getValue() {
        return value;
    }

    public T getValueOrDefault(T defaultValue) {
        // set tells a value given as null apart from one never given.
        return set ? value : defaultValue;
    }

    @Override
    public boolean isActive() {
        return set;
    }

    @Override
    public void deactivate() {
        // Both are cleared so the request can be filled again.
        value = null;
        set = false;
    }

}
