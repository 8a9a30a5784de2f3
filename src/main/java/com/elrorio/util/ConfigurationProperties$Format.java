/*
 * Contract pairing a to-text conversion with its inverse parse, which may throw.
 */
package com.elrorio.util;

@PublicApi
public interface ConfigurationProperties$Format<T> {

    String format(T value);

    T parse(String str) throws Exception;

}
