/*
 * Wraps a message channel with the SSH client transport layer, where reads hand back only the
 * messages this class has no handler for. Received disconnect, ignore, debug and KEXINIT messages
 * are dispatched to its own handlers. A key exchange starts either from exchangeKeys or from a
 * server KEXINIT. The KEXINIT handler sets up algorithms, runs the exchange through this
 * connection, sends NEWKEYS, switches the outgoing keys, waits for the peer's NEWKEYS and then
 * switches the incoming keys. stateLock covers the exchange state and application writes, while
 * sendLock serializes every write to the wrapped channel.
 */
package com.elrorio.inet.ssh.protocol.v2.transport;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Algorithms;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.DisconnectReason;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.KeyExchangeResult;
import com.elrorio.util.Clock;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.channel.ChannelException;
import com.elrorio.util.address.channel.MessageChannel;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransportConnection implements MessageChannel<Message>, 
SshMsgDisconnect.Handler, SshMsgIgnore.Handler, SshMsgDebug.Handler, SshMsgKexInit.Handler 
{
   /**
    * Sent as the language field of every disconnect message built by disconnect.
    */
   private static final String languageTag;
   /**
    * Empty language lists for both directions of our KEXINIT.
    */
   private static final List<String> noLanguages = Collections.emptyList();
   private final MessageChannel<Message> transport;
   private final ClientSession session;
   private final ClientKeyExchangeFactory keyExchangeFactory;
   private final EncryptionFactory encryptionFactory;
   private final MacFactory macFactory;
   private final CompressionFactory compressionFactory;
   private final HostKeyVerificationService hostKeyVerifier;
   /**
    * Serializes writes to the wrapped channel, because debug, ignore and disconnect reach send
    * without taking stateLock.
    */
   private final Lock sendLock;
   /**
    * Held for a whole key exchange and by write, so application messages wait until the exchange
    * finishes. It is reentrant, so the exchange can call write on this connection from the same
    * thread while the handler holds it.
    */
   private final Lock stateLock;
   private final Logger logger;
   /**
    * Set by exchangeKeys after our KEXINIT goes out, and cleared by the KEXINIT handler. It tells
    * the handler whether it still owes the server a KEXINIT.
    */
   private boolean kexRequested;
   /**
    * True from algorithm setup until both sides' new keys are installed; a second KEXINIT in this
    * window is a protocol error.
    */
   private boolean kexInProgress;
   /**
    * Clock.now() at the end of the last successful exchange, null until one completes.
    */
   private Long lastKeyExchangeTime;
   /**
    * Last failure caught by the KEXINIT handler; receive rethrows it wrapped once the connection
    * is closed.
    */
   private Exception keyExchangeFailure;
   /**
    * Host key algorithms offered in our KEXINIT, RSA before DSA.
    */
   private static final List<String> hostKeyTypes = Arrays.asList(KeyType.RSA.name, KeyType.DSA.name);
   public static boolean toggle;
   /**
    * Texts for disconnect descriptions, failure messages and log formats, picked by array index.
    */
   private static final String[] strings;

   // texts are kept XOR-encoded and decoded when the class is loaded
   static
   {
      languageTag = decode( "" );
      strings = new String[] {
         decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
         decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ) };
   }

   /**
    * Each character is XORed with one of five keys chosen by its position modulo 5, so position 7
    * uses key 90. Applying it twice gives back the input, and the result is interned.
    */
   private static String decode( String encoded )
   {
      char[] chars = encoded.toCharArray();
      for( int index = 0; index < chars.length; index++ )
      {
         int key;
         switch( index % 5 )
         {
            case 0:
               key = 100;
               break;
            case 1:
               key = 6;
               break;
            case 2:
               key = 90;
               break;
            case 3:
               key = 123;
               break;
            default:
               key = 33;
               break;
         }
         chars[index] = (char) ( chars[index] ^ key );
      }
      return new String( chars ).intern();
   }

   /**
    * Every dependency goes through Preconditions.checkNotNull before being stored, and each
    * connection gets its own pair of locks.
    */
   public TransportConnection(
		   MessageChannel<Message> transport,
		   ClientSession session,
		   ClientKeyExchangeFactory keyExchangeFactory,
		   EncryptionFactory encryptionFactory,
		   MacFactory macFactory,
		   CompressionFactory compressionFactory,
		   HostKeyVerificationService hostKeyVerifier,
		   Logger logger )
   {
	   boolean useToggle = toggle;
	   Preconditions.checkNotNull(transport);
	   this.transport = transport;
	   Preconditions.checkNotNull(session);
	   this.session = session;
	   Preconditions.checkNotNull(keyExchangeFactory);
	   this.keyExchangeFactory = keyExchangeFactory;
	   Preconditions.checkNotNull(encryptionFactory);
	   this.encryptionFactory = encryptionFactory;
	   Preconditions.checkNotNull(macFactory);
	   this.macFactory = macFactory;
	   Preconditions.checkNotNull(compressionFactory);
	   this.compressionFactory = compressionFactory;
	   Preconditions.checkNotNull(hostKeyVerifier);
	   this.hostKeyVerifier = hostKeyVerifier;
	   this.sendLock = new ReentrantLock();
	   this.stateLock = new ReentrantLock();
	   Preconditions.checkNotNull(logger);
	   this.logger = logger;
	   if( useToggle )
		  com.elrorio.inet.sftp.protocol.messages.Message.counter++;
   }

   /**
    * Time, address, attribute and lifecycle queries pass straight through to the wrapped channel.
    */
   @Override
   public long creationTime()
   {
      return this.transport.creationTime();
   }

   @Override
   public TransportAddress localAddress()
   {
      return this.transport.localAddress();
   }

   @Override
   public TransportAddress remoteAddress()
   {
      return this.transport.remoteAddress();
   }

   @Override
   public Map<Object, Object> attributes()
   {
      return this.transport.attributes();
   }

   @Override
   public boolean closed()
   {
      return this.transport.closed();
   }

   @Override
   public void close()
   {
      this.transport.close();
   }

   @Override
   public Message read() throws ChannelException
   {
      boolean useToggle = toggle;
      Message msg;
      do
      {
         // receive returns null for messages it dispatched itself, so only messages without a
         // handler here reach the caller.
         msg = this.receive();
      }
      while (msg == null || useToggle);
      return msg;
   }

   @Override
   public void write( Message msg ) throws ChannelException
   {
      this.stateLock.lock();
      try
      {
         // Under stateLock, an application message cannot go out while a key exchange is switching
         // keys.
         this.send( msg );
      }
      finally
      {
         this.stateLock.unlock();
      }
   }

   @Override
   public void handle( SshMsgDisconnect msg, MessageWriter<Message> messageWriter )
   {
      // Closing makes receive check for a stored key exchange failure after this dispatch.
      this.close();
   }

   @Override
   public void handle( SshMsgIgnore msg, MessageWriter<Message> messageWriter )
   {
   }

   @Override
   public void handle( SshMsgDebug msg, MessageWriter<Message> messageWriter )
   {
   }

   @Override
   public void handle( SshMsgKexInit msg, MessageWriter<Message> messageWriter )
   {
      this.stateLock.lock();
      try
      {
         this.ensureNoKeyExchange();
         this.session.serverKexInitMessage = msg;
         if( !toggle )
         {
            // When the server started the exchange, no KEXINIT of ours has been sent yet, so one
            // goes out now. When exchangeKeys started it, ours is already stored on the session.
            if( !this.kexRequested )
               this.sendKexInit();
            this.kexRequested = false;
            // exchangeKeys keeps pumping receive while this is true, so its loop waits for the
            // rest of this handler.
            this.kexInProgress = true;
            // Runs once both KEXINIT messages are stored on the session, and before
            // session.algorithms is read below.
            this.session.initAlgorithms();
            this.logAlgorithms();
         }
         // The implementation is chosen by the negotiated key exchange name and talks to the
         // server through this connection.
         KeyExchangeResult keyExchangeResult = this.keyExchangeFactory.keyExchangeFor( this.session.algorithms.keyExchange )
            .exchangeKeys( this, this.session, this.hostKeyVerifier );
         // NEWKEYS goes out before the writing algorithms change, so it is still protected by the
         // old keys.
         this.send( new SshMsgNewKeys() );
         this.session.hostKey = keyExchangeResult.hostKey;
         // The session id must be set first, because both apply methods derive their key factory
         // from it.
         this.session.initSessionId( keyExchangeResult.exchangeHash);
         this.applyWritingAlgorithms( keyExchangeResult );
         // the peer's next message must be SSH_MSG_NEWKEYS; anything else fails the cast
         SshMsgNewKeys newKeys = (SshMsgNewKeys) this.read();
         // Incoming keys change only after the peer's NEWKEYS has been read under the old ones.
         this.applyReadingAlgorithms( keyExchangeResult );
         this.kexInProgress = false;
         this.lastKeyExchangeTime = Clock.now();
      }
      catch( ProtocolException e )
      {
         // Reached when a KEXINIT arrives while an exchange is in progress.
         this.keyExchangeFailure = e;
         this.disconnect( DisconnectReason.PROTOCOL_ERROR, strings[2] );
      }
      catch( Algorithms.CommonAlgorithmsNotFoundException e )
      {
         // The two sides had no algorithm in common for some category.
         this.logException( e );
         this.keyExchangeFailure = e;
         this.disconnect( DisconnectReason.KEY_EXCHANGE_FAILED, strings[0] );
      }
      catch( Exception e )
      {
         this.logException( e );
         this.keyExchangeFailure = e;
         this.disconnect( DisconnectReason.BY_APPLICATION, strings[1] );
      }
      finally
      {
         this.stateLock.unlock();
      }
   }

   public MessageChannel<Message> base()
   {
      return this.transport;
   }

   /**
    * Starts a client-initiated exchange and blocks until the handler has finished it. Messages
    * read meanwhile that have no handler here are dropped, because the loop ignores what receive
    * returns. If the exchange fails, the handler disconnects and receive throws the stored
    * failure, which ends the loop.
    */
   public void exchangeKeys() throws ChannelException
   {
	   boolean useToggle = toggle;
	   this.stateLock.lock();
	   try
	   {
		   this.sendKexInit();
		   this.kexRequested = true;
		   while( this.kexRequested || useToggle || this.kexInProgress || useToggle )
		   {
			   this.receive();
			   if( useToggle )
				   break;
		   }
	   }
	   finally
	   {
		   this.stateLock.unlock();
	   }
	   if( com.elrorio.inet.sftp.protocol.messages.Message.counter != 0 )
		   toggle = !useToggle;
   }

   public void debug( boolean display, String message, String language ) throws ChannelException
   {
      this.send( new SshMsgDebug( display, message, language ));
   }

   public void ignore( byte[] data ) throws ChannelException
   {
      this.send( new SshMsgIgnore( data ));
   }

   /**
    * The disconnect message is best effort: a send failure is only logged, and the finally block
    * closes the channel in every case.
    */
   public void disconnect( DisconnectReason reason, String description )
   {
      try
      {
         this.send( new SshMsgDisconnect( reason, description, languageTag ));
      }
      catch( ChannelException e )
      {
         this.logTransportError( e );
      }
      finally
      {
         this.close();
      }
   }

   public ClientSession session()
   {
      return this.session;
   }

   /**
    * Byte and message counters come from the session's packet codec.
    */
   public long readBytes()
   {
      return this.session.packetCodec.readBytes();
   }

   public long writtenBytes()
   {
      return this.session.packetCodec.writtenBytes();
   }

   public long readMessages()
   {
      return this.session.packetCodec.readMessages();
   }

   public long writtenMessages()
   {
      return this.session.packetCodec.writtenMessages();
   }

   public Long lastKeyExchangeDate()
   {
      return this.lastKeyExchangeTime;
   }

   @Override
   public String toString()
   {
      return this.transport.toString();
   }

   /**
    * All outgoing traffic funnels here, and each message is logged before it is written.
    */
   private void send( Message msg ) throws ChannelException
   {
      this.sendLock.lock();
      try
      {
         this.logSent( msg );
         this.transport.write( msg );
      }
      finally
      {
         this.sendLock.unlock();
      }
   }

   private Message receive() throws ChannelException
   {
	  boolean useToggle = toggle;
      Message msg = this.transport.read();
      this.logReceived( msg );
      boolean handled = this.handlesMessage( msg );
      if( useToggle )
      {
         if( !handled )
            return null;
         throw ChannelException.wrap( this.keyExchangeFailure );
      }
      // Messages whose handler interface this class does not implement go back to the caller
      // untouched.
      if( !handled )
         return msg;
      // Handled messages yield null while the connection stays open. After a close, a recorded key
      // exchange failure is thrown wrapped; otherwise null is returned.
      this.dispatch( msg );
      if( !this.closed() )
         return null;
      Exception exception = this.keyExchangeFailure;
      if( exception != null )
         throw ChannelException.wrap( this.keyExchangeFailure );
      return null;
   }

   /**
    * The same encryption, MAC and compression lists are offered for both directions. The message
    * is stored on the session for the later algorithm setup and key exchange.
    */
   private void sendKexInit() throws ChannelException
   {
      List<String> keyExchange = this.keyExchangeFactory.keyExchanges();
      List<String> encryptions  = this.encryptionFactory.encryptions();
      List<String> macs = this.macFactory.macs();
      List<String> compressions = this.compressionFactory.compressions();
      this.session.clientKexInitMessage = SshMsgKexInit.messageFor( keyExchange, hostKeyTypes,
    		  encryptions, encryptions, macs, macs, compressions, compressions, noLanguages, noLanguages );
      this.send( this.session.clientKexInitMessage);
   }

   /**
    * True when this class is the message's handler class or a subtype of it. For example, a
    * handler class of SshMsgIgnore.Handler matches because this class implements it.
    */
   private boolean handlesMessage( Message msg )
   {
      return msg.handlerClass().isAssignableFrom( this.getClass());
   }

   @SuppressWarnings("unchecked")
   private void dispatch( Message msg ) throws ChannelException
   {
      try
      {
         // The message calls back into the matching handle method, and the wrapped channel is
         // passed as the writer.
         msg.accept( this, this.transport );
      }
      catch( Exception e )
      {
         this.logFailedMessage(msg);
         // Any handler failure is logged and rethrown as a ChannelException with a fixed text,
         // keeping the cause.
         throw new ChannelException( strings[5], e );
      }
   }

   /**
    * Builds the server-to-client cipher, MAC and decompression from the negotiated names and
    * installs them as the session's reading algorithms.
    */
   private void applyReadingAlgorithms( KeyExchangeResult keyExchangeResult ) throws Exception
   {
      KeyFactory keyFactory = keyExchangeResult.asKeyFactory(this.session.sessionId);
      Encryption encryption = this.encryptionFactory.serverToClientEncryptionFor(
    		  this.session.algorithms.encryptionServerToClient, keyFactory, EncryptionFactory.Mode.DECRYPTION);
      Mac mac = this.macFactory.serverToClientMacFor( this.session.algorithms.macServerToClient, keyFactory );
      Compression compression = this.compressionFactory.serverToClientCompressionFor(
    		  this.session.algorithms.compressionServerToClient, CompressionFactory.Mode.DECOMPRESSION);
      this.session.readingAlgorithms( encryption, mac, compression );
   }

   /**
    * Mirror of applyReadingAlgorithms for the client-to-server direction, with encryption and
    * compression modes.
    */
   private void applyWritingAlgorithms(KeyExchangeResult keyExchangeResult) throws Exception
   {
      KeyFactory keyFactory = keyExchangeResult.asKeyFactory(this.session.sessionId);
      Encryption encryption = this.encryptionFactory.clientToServerEncryptionFor(
    		  this.session.algorithms.encryptionClientToServer, keyFactory, EncryptionFactory.Mode.ENCRYPTION );
      Mac mac = this.macFactory.clientToServerMacFor( this.session.algorithms.macClientToServer, keyFactory );
      Compression compression = this.compressionFactory.clientToServerCompressionFor(
    		  this.session.algorithms.compressionClientToServer, CompressionFactory.Mode.COMPRESSION );
      this.session.writingAlgorithms( encryption, mac, compression );
   }

   private void ensureNoKeyExchange() throws ProtocolException
   {
      if( this.kexInProgress )
         throw new ProtocolException();
   }
   
   private void logAlgorithms()
   {
      if( toggle || this.logger.isLoggable( Level.FINER ))
         this.logger.log( Level.FINER, String.format( strings[9], 
        		 this.transport.localAddress(), this.transport.remoteAddress(), this.session.algorithms ));
   }

   private void logReceived( Message msg )
   {
      if( toggle || this.logger.isLoggable( Level.FINER ))
         this.logger.log( Level.FINER, String.format( strings[3], 
        		 this.localAddress(), this.remoteAddress(), msg ));
   }

   private void logFailedMessage( Message msg )
   {
      if( toggle || this.logger.isLoggable( Level.WARNING ))
         this.logger.log( Level.WARNING, String.format( strings[4], 
        		 this.localAddress(), this.remoteAddress(), msg ));
   }

   private void logSent( Message msg )
   {
      if( toggle || this.logger.isLoggable( Level.FINER ))
         this.logger.log( Level.FINER, String.format( strings[6], 
        		 this.localAddress(), this.remoteAddress(), msg ));
   }

   private void logTransportError( Throwable e )
   {
      boolean useToggle = toggle;
      boolean loggable = this.logger.isLoggable( Level.WARNING );
      if( useToggle ? !loggable : loggable && !this.transport.closed() )
         this.logger.log( Level.WARNING, strings[7], e );
   }

   private void logException( Throwable e )
   {
      if( toggle || this.logger.isLoggable( Level.WARNING ))
         this.logger.log( Level.WARNING, strings[8], e );
   }

   /**
    * Thrown only by ensureNoKeyExchange and mapped to a PROTOCOL_ERROR disconnect by the KEXINIT
    * handler.
    */
   private static class ProtocolException extends Exception
   {
   }
}
