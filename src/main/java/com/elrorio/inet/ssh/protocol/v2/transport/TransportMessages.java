/*
 * Holds the table that binds each SSH transport message number to its codec and message class, and
 * registers the table on a given MessageCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.transport;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDebugCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDisconnectCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgIgnoreCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgNewKeysCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceAcceptCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUnimplementedCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;

public class TransportMessages
{
   /**
    * Static holder that is never instantiated.
    */
   private TransportMessages()
   {
   }

   /**
    * Numbers 1 to 6 cover disconnect, ignore, unimplemented, debug, service request and service
    * accept. Numbers 20 and 21 cover KEXINIT and NEWKEYS. Each entry ties one number to a fresh
    * codec and the class it produces.
    */
   public static final MessageCodec.Entry[] ENTRIES =
      {
         new MessageCodec.Entry( 1, new SshMsgDisconnectCodec(), SshMsgDisconnect.class ),
         new MessageCodec.Entry( 2, new SshMsgIgnoreCodec(), SshMsgIgnore.class ),
         new MessageCodec.Entry( 3, new SshMsgUnimplementedCodec(), SshMsgUnimplemented.class ),
         new MessageCodec.Entry( 4, new SshMsgDebugCodec(), SshMsgDebug.class ),
         new MessageCodec.Entry( 5, new SshMsgServiceRequestCodec(), SshMsgServiceRequest.class ),
         new MessageCodec.Entry( 6, new SshMsgServiceAcceptCodec(), SshMsgServiceAccept.class ),
         new MessageCodec.Entry( 20, new SshMsgKexInitCodec(), SshMsgKexInit.class ),
         new MessageCodec.Entry( 21, new SshMsgNewKeysCodec(), SshMsgNewKeys.class ),
      };

   /**
    * Passes the whole table to set and returns whatever set returns.
    */
   public static MessageCodec init( MessageCodec messageCodec )
   {
      return messageCodec.set( ENTRIES );
   }
}
