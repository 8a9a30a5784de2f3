/*
 * Single-value enum; SslConnectionProtector requires a non-null mode.
 */
package com.elrorio.util.net.connection;

public enum SslProtectorMode {
    DEFAULT
}
