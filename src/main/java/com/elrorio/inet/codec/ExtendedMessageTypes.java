package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.BytesResponse;
import com.elrorio.inet.transfer.protocol.messages.CancelRequest;
import com.elrorio.inet.transfer.protocol.messages.DeleteFileRequest;
import com.elrorio.inet.transfer.protocol.messages.DisconnectRequest;
import com.elrorio.inet.transfer.protocol.messages.DownloadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.ErrorResponse;
import com.elrorio.inet.transfer.protocol.messages.FileInfoResponse;
import com.elrorio.inet.transfer.protocol.messages.FileListResponse;
import com.elrorio.inet.transfer.protocol.messages.IdMessage;
import com.elrorio.inet.transfer.protocol.messages.KeyRequest;
import com.elrorio.inet.transfer.protocol.messages.KeyResponse;
import com.elrorio.inet.transfer.protocol.messages.ListFilesRequest;
import com.elrorio.inet.transfer.protocol.messages.LogoutRequest;
import com.elrorio.inet.transfer.protocol.messages.NamedMessage;
import com.elrorio.inet.transfer.protocol.messages.NoopRequest;
import com.elrorio.inet.transfer.protocol.messages.Opcode17Message;
import com.elrorio.inet.transfer.protocol.messages.Opcode18Message;
import com.elrorio.inet.transfer.protocol.messages.Opcode19Message;
import com.elrorio.inet.transfer.protocol.messages.Opcode20Message;
import com.elrorio.inet.transfer.protocol.messages.Opcode22Message;
import com.elrorio.inet.transfer.protocol.messages.Opcode28Message;
import com.elrorio.inet.transfer.protocol.messages.Opcode2Message;
import com.elrorio.inet.transfer.protocol.messages.Opcode5Message;
import com.elrorio.inet.transfer.protocol.messages.Opcode7Message;
import com.elrorio.inet.transfer.protocol.messages.PathResponse;
import com.elrorio.inet.transfer.protocol.messages.ReadFileRequest;
import com.elrorio.inet.transfer.protocol.messages.ResolvePathRequest;
import com.elrorio.inet.transfer.protocol.messages.StatusRequest;
import com.elrorio.inet.transfer.protocol.messages.UploadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.VersionResponse;

public class ExtendedMessageTypes {

    public static final MessageType[] types = {
            new MessageType(0, IdMessage.class, new IdCodec()),
            new MessageType(1, VersionResponse.class, new IntPairCodec()),
            new MessageType(2, Opcode2Message.class, new Opcode2MessageCodec()),
            new MessageType(3, ErrorResponse.class, new EnumOrdinalCodec()),
            new MessageType(4, DisconnectRequest.class, new DisconnectRequestCodec()),
            new MessageType(5, Opcode5Message.class, new Opcode5MessageCodec()),
            new MessageType(6, LogoutRequest.class, new LogoutRequestCodec()),
            new MessageType(7, Opcode7Message.class, new Opcode7MessageCodec()),
            new MessageType(8, NamedMessage.class, new NamedTextCodec()),
            new MessageType(9, FileInfoResponse.class, new FileInfoResponseCodec()),
            new MessageType(10, ReadFileRequest.class, new TextCodec2()),
            new MessageType(11, BytesResponse.class, new BytesCodec2()),
            new MessageType(12, ListFilesRequest.class, new LabelCodec()),
            new MessageType(13, FileListResponse.class, new ListMessageCodec()),
            new MessageType(14, DeleteFileRequest.class, new DeleteFileRequestCodec()),
            new MessageType(15, ResolvePathRequest.class, new ResolvePathRequestCodec()),
            new MessageType(16, PathResponse.class, new PathResponseCodec()),
            new MessageType(17, Opcode17Message.class, new Opcode17MessageCodec()),
            new MessageType(18, Opcode18Message.class, new Opcode18MessageCodec()),
            new MessageType(19, Opcode19Message.class, new Opcode19MessageCodec()),
            new MessageType(20, Opcode20Message.class, new Opcode20MessageCodec()),
            new MessageType(21, DownloadStartResponse.class, new DownloadStartResponseCodec()),
            new MessageType(22, Opcode22Message.class, new Opcode22MessageCodec()),
            new MessageType(23, UploadStartResponse.class, new UploadStartResponseCodec()),
            new MessageType(24, KeyRequest.class, new KeyRequestCodec()),
            new MessageType(25, KeyResponse.class, new KeyResponseCodec()),
            new MessageType(26, NoopRequest.class, new EmptyMessageCodec()),
            new MessageType(27, StatusRequest.class, new IntValueCodec()),
            new MessageType(28, Opcode28Message.class, new Opcode28MessageCodec()),
            new MessageType(29, CancelRequest.class, new CancelRequestCodec()),
    };

    public static MessageSerializer registerTypes(MessageSerializer serializer) {
        return serializer.register(types);
    }

    private ExtendedMessageTypes() { }

}
