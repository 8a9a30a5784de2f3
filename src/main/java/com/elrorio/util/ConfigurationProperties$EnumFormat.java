/*
 * Converts enum constants to and from their exact declared names for storage as text.
 */
package com.elrorio.util;

@PublicApi
public class ConfigurationProperties$EnumFormat<E extends Enum> implements ConfigurationProperties$Format<E> {

    private final Class<E> enumClass;

    public ConfigurationProperties$EnumFormat(Class<E> enumClass) {
        Preconditions.checkNotNull(enumClass);
        this.enumClass = enumClass;
    }

    @Override
    public String format(E value) {
        return value.name();
    }

    @Override
    public E parse(String str) throws Exception {
        // An unknown or differently cased name makes Enum.valueOf throw IllegalArgumentException.
        return (E) Enum.valueOf(enumClass, str);
    }

}
