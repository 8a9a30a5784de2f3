/*
 * Empty class whose only shown use is as a constructor parameter type for EntryNotFoundException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

class MessageCodec$1{}
