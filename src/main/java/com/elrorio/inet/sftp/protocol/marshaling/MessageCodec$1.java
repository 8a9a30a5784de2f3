/*
 * Empty class whose only use here is as the parameter type of EntryNotFoundException's
 * package-visible constructor.
 */
package com.elrorio.inet.sftp.protocol.marshaling;

class MessageCodec$1 {
}
