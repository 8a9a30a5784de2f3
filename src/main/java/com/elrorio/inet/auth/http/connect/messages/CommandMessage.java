package com.elrorio.inet.auth.http.connect.messages;

/**
 * A message of the HTTP CONNECT exchange with a proxy.
 */
public abstract class CommandMessage {
}
