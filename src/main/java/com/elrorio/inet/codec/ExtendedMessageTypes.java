/*
 * Builds a larger opcode table for MessageSerializer. Opcodes 0 through 26 name the same message
 * classes and codec classes as BaseMessageTypes, except opcode 3, and opcodes 27 to 29 add
 * StatusRequest, StatusReply and CancelRequest. Opcode 3 encodes ErrorResponse with
 * EnumOrdinalCodec, a one-byte numeric code, instead of the name string that EnumNameCodec writes.
 * As a result, the two tables are not wire-compatible for errors. registerTypes feeds the array to
 * MessageSerializer.register, which indexes each entry by opcode and by class.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.BytesResponse;
import com.elrorio.inet.transfer.protocol.messages.CancelRequest;
import com.elrorio.inet.transfer.protocol.messages.DeleteFileRequest;
import com.elrorio.inet.transfer.protocol.messages.DisconnectRequest;
import com.elrorio.inet.transfer.protocol.messages.DownloadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.ErrorResponse;
import com.elrorio.inet.transfer.protocol.messages.FileInfoResponse;
import com.elrorio.inet.transfer.protocol.messages.FileListResponse;
import com.elrorio.inet.transfer.protocol.messages.VersionRequest;
import com.elrorio.inet.transfer.protocol.messages.KeyRequest;
import com.elrorio.inet.transfer.protocol.messages.KeyResponse;
import com.elrorio.inet.transfer.protocol.messages.ListFilesRequest;
import com.elrorio.inet.transfer.protocol.messages.LogoutRequest;
import com.elrorio.inet.transfer.protocol.messages.FileInfoRequest;
import com.elrorio.inet.transfer.protocol.messages.NoopRequest;
import com.elrorio.inet.transfer.protocol.messages.RenameFileRequest;
import com.elrorio.inet.transfer.protocol.messages.SetSizeRequest;
import com.elrorio.inet.transfer.protocol.messages.SetFlagRequest;
import com.elrorio.inet.transfer.protocol.messages.DownloadStartRequest;
import com.elrorio.inet.transfer.protocol.messages.UploadStartRequest;
import com.elrorio.inet.transfer.protocol.messages.StatusReply;
import com.elrorio.inet.transfer.protocol.messages.LoginRequest;
import com.elrorio.inet.transfer.protocol.messages.SetOptionRequest;
import com.elrorio.inet.transfer.protocol.messages.Opcode7Message;
import com.elrorio.inet.transfer.protocol.messages.PathResponse;
import com.elrorio.inet.transfer.protocol.messages.ReadFileRequest;
import com.elrorio.inet.transfer.protocol.messages.ResolvePathRequest;
import com.elrorio.inet.transfer.protocol.messages.StatusRequest;
import com.elrorio.inet.transfer.protocol.messages.UploadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.VersionResponse;

public class ExtendedMessageTypes {

    /**
     * These codec objects are separate from the ones in BaseMessageTypes and are created when this
     * class loads. Each entry must keep a unique opcode and class, because register's maps keep
     * only the last entry for each key.
     */
    public static final MessageType[] types = {
            new MessageType(0, VersionRequest.class, new IdCodec()),
            new MessageType(1, VersionResponse.class, new IntPairCodec()),
            new MessageType(2, LoginRequest.class, new Opcode2MessageCodec()),
            new MessageType(3, ErrorResponse.class, new EnumOrdinalCodec()),
            new MessageType(4, DisconnectRequest.class, new EmptyCodec()),
            new MessageType(5, SetOptionRequest.class, new Opcode5MessageCodec()),
            new MessageType(6, LogoutRequest.class, new MarkerCodec()),
            new MessageType(7, Opcode7Message.class, new Opcode7MessageCodec()),
            new MessageType(8, FileInfoRequest.class, new NamedTextCodec()),
            new MessageType(9, FileInfoResponse.class, new FileInfoResponseCodec()),
            new MessageType(10, ReadFileRequest.class, new ReadFileRequestCodec()),
            new MessageType(11, BytesResponse.class, new BytesResponseCodec()),
            new MessageType(12, ListFilesRequest.class, new LabelCodec()),
            new MessageType(13, FileListResponse.class, new ListMessageCodec()),
            new MessageType(14, DeleteFileRequest.class, new TextCodec()),
            new MessageType(15, ResolvePathRequest.class, new StringPairCodec()),
            new MessageType(16, PathResponse.class, new PathCodec()),
            new MessageType(17, RenameFileRequest.class, new Opcode17MessageCodec()),
            new MessageType(18, SetSizeRequest.class, new StringLongCodec()),
            new MessageType(19, SetFlagRequest.class, new Opcode19MessageCodec()),
            new MessageType(20, DownloadStartRequest.class, new Opcode20MessageCodec()),
            new MessageType(21, DownloadStartResponse.class, new DownloadStartResponseCodec()),
            new MessageType(22, UploadStartRequest.class, new StringLongBoolCodec()),
            new MessageType(23, UploadStartResponse.class, new SingleIntCodec()),
            new MessageType(24, KeyRequest.class, new StringIntBytesCodec()),
            new MessageType(25, KeyResponse.class, new BytesCodec()),
            new MessageType(26, NoopRequest.class, new EmptyMessageCodec()),
            new MessageType(27, StatusRequest.class, new IntValueCodec()),
            new MessageType(28, StatusReply.class, new IntByteCodec()),
            new MessageType(29, CancelRequest.class, new IntCodec()),
    };

    /**
     * Returns the same serializer for chaining. Registering this table after BaseMessageTypes on
     * one serializer replaces opcode 3 with the ordinal codec and adds 27 to 29, because later
     * puts replace earlier ones.
     */
    public static MessageSerializer registerTypes(MessageSerializer serializer) {
        return serializer.register(types);
    }

    /**
     * Not instantiable; only the static table and method are used.
     */
    private ExtendedMessageTypes() { }

}
