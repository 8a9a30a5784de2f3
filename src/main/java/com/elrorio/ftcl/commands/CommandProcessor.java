/*
 * Runs parsed script commands against one file-transfer session and a shared variable map. Each
 * ScriptCommand dispatches back through accept to its matching handler method here. That method
 * evaluates the command's expressions against variables, updates the FtclTransferParameters
 * settings, records the value in variables through an Option and, for live settings, pushes it to
 * the current FileTransfer. Remote operations need a prior connect, which builds the transfer from
 * settings through the factory and registers this object as its listener, so transfer events come
 * back here to be logged. Local file commands resolve names against the configured local
 * directory, and shutdown releases the transfer and the debug stream.
 */
package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.AftpSecurityMode;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferFactory;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferSslHandshakeEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.Protocol;
import com.elrorio.filetransfer.TransferMode;
import com.elrorio.ftcl.commands.model.ArgsCommand;
import com.elrorio.ftcl.commands.model.ArgsHandler;
import com.elrorio.ftcl.commands.model.ChangeRemoteDirCommand;
import com.elrorio.ftcl.commands.model.ChangeRemoteDirHandler;
import com.elrorio.ftcl.commands.model.ConnectCommand;
import com.elrorio.ftcl.commands.model.ConnectHandler;
import com.elrorio.ftcl.commands.model.ConnectionTimeoutCommand;
import com.elrorio.ftcl.commands.model.ConnectionTimeoutHandler;
import com.elrorio.ftcl.commands.model.CopyLocalCommand;
import com.elrorio.ftcl.commands.model.CopyLocalHandler;
import com.elrorio.ftcl.commands.model.CountCommand;
import com.elrorio.ftcl.commands.model.CountHandler;
import com.elrorio.ftcl.commands.model.DebugFileCommand;
import com.elrorio.ftcl.commands.model.DebugFileHandler;
import com.elrorio.ftcl.commands.model.DebugModeCommand;
import com.elrorio.ftcl.commands.model.DebugModeHandler;
import com.elrorio.ftcl.commands.model.DeleteLocalFileCommand;
import com.elrorio.ftcl.commands.model.DeleteLocalFileHandler;
import com.elrorio.ftcl.commands.model.DeleteRemoteDirCommand;
import com.elrorio.ftcl.commands.model.DeleteRemoteDirHandler;
import com.elrorio.ftcl.commands.model.DeleteRemoteFileCommand;
import com.elrorio.ftcl.commands.model.DeleteRemoteFileHandler;
import com.elrorio.ftcl.commands.model.DerivedValueCommand;
import com.elrorio.ftcl.commands.model.DerivedValueHandler;
import com.elrorio.ftcl.commands.model.DisconnectCommand;
import com.elrorio.ftcl.commands.model.DisconnectHandler;
import com.elrorio.ftcl.commands.model.DownloadDirCommand;
import com.elrorio.ftcl.commands.model.DownloadDirHandler;
import com.elrorio.ftcl.commands.model.DownloadFileCommand;
import com.elrorio.ftcl.commands.model.DownloadFileHandler;
import com.elrorio.ftcl.commands.model.DownloadMultipleCommand;
import com.elrorio.ftcl.commands.model.DownloadMultipleHandler;
import com.elrorio.ftcl.commands.model.EchoCommand;
import com.elrorio.ftcl.commands.model.EchoHandler;
import com.elrorio.ftcl.commands.model.ExpandedValueCommand;
import com.elrorio.ftcl.commands.model.ExpandedValueHandler;
import com.elrorio.ftcl.commands.model.FlagCommand;
import com.elrorio.ftcl.commands.model.FlagHandler;
import com.elrorio.ftcl.commands.model.HostnameCommand;
import com.elrorio.ftcl.commands.model.HostnameHandler;
import com.elrorio.ftcl.commands.model.IntervalCommand;
import com.elrorio.ftcl.commands.model.IntervalHandler;
import com.elrorio.ftcl.commands.model.ListRemoteDirCommand;
import com.elrorio.ftcl.commands.model.ListRemoteDirHandler;
import com.elrorio.ftcl.commands.model.LocalDirCommand;
import com.elrorio.ftcl.commands.model.LocalDirHandler;
import com.elrorio.ftcl.commands.model.LocalPathsCommand;
import com.elrorio.ftcl.commands.model.LocalPathsHandler;
import com.elrorio.ftcl.commands.model.MakeLocalDirCommand;
import com.elrorio.ftcl.commands.model.MakeLocalDirHandler;
import com.elrorio.ftcl.commands.model.MakeRemoteDirsCommand;
import com.elrorio.ftcl.commands.model.MakeRemoteDirsHandler;
import com.elrorio.ftcl.commands.model.MoveLocalCommand;
import com.elrorio.ftcl.commands.model.MoveLocalHandler;
import com.elrorio.ftcl.commands.model.Option;
import com.elrorio.ftcl.commands.model.PassiveCommand;
import com.elrorio.ftcl.commands.model.PassiveHandler;
import com.elrorio.ftcl.commands.model.PasswordCommand;
import com.elrorio.ftcl.commands.model.PasswordHandler;
import com.elrorio.ftcl.commands.model.PortCommand;
import com.elrorio.ftcl.commands.model.PortHandler;
import com.elrorio.ftcl.commands.model.ProtocolCommand;
import com.elrorio.ftcl.commands.model.ProtocolHandler;
import com.elrorio.ftcl.commands.model.RawFtpCommand;
import com.elrorio.ftcl.commands.model.RawFtpCommandHandler;
import com.elrorio.ftcl.commands.model.RemoveLocalDirCommand;
import com.elrorio.ftcl.commands.model.RemoveLocalDirHandler;
import com.elrorio.ftcl.commands.model.RenameLocalCommand;
import com.elrorio.ftcl.commands.model.RenameLocalHandler;
import com.elrorio.ftcl.commands.model.RenameRemoteFileCommand;
import com.elrorio.ftcl.commands.model.RenameRemoteFileHandler;
import com.elrorio.ftcl.commands.model.RunCommand;
import com.elrorio.ftcl.commands.model.RunHandler;
import com.elrorio.ftcl.commands.model.ScriptCommand;
import com.elrorio.ftcl.commands.model.SecurityModeCommand;
import com.elrorio.ftcl.commands.model.SecurityModeHandler;
import com.elrorio.ftcl.commands.model.SetVariableCommand;
import com.elrorio.ftcl.commands.model.SetVariableHandler;
import com.elrorio.ftcl.commands.model.SftpCommand;
import com.elrorio.ftcl.commands.model.SftpHandler;
import com.elrorio.ftcl.commands.model.SizeLimitCommand;
import com.elrorio.ftcl.commands.model.SizeLimitHandler;
import com.elrorio.ftcl.commands.model.SleepCommand;
import com.elrorio.ftcl.commands.model.SleepHandler;
import com.elrorio.ftcl.commands.model.StrictHostCheckCommand;
import com.elrorio.ftcl.commands.model.StrictHostCheckHandler;
import com.elrorio.ftcl.commands.model.TransferModeCommand;
import com.elrorio.ftcl.commands.model.TransferModeHandler;
import com.elrorio.ftcl.commands.model.UploadDirCommand;
import com.elrorio.ftcl.commands.model.UploadDirHandler;
import com.elrorio.ftcl.commands.model.UploadFileCommand;
import com.elrorio.ftcl.commands.model.UploadFileHandler;
import com.elrorio.ftcl.commands.model.UploadFileWithOptionCommand;
import com.elrorio.ftcl.commands.model.UploadFileWithOptionHandler;
import com.elrorio.ftcl.commands.model.UploadMultipleCommand;
import com.elrorio.ftcl.commands.model.UploadMultipleHandler;
import com.elrorio.ftcl.commands.model.UsernameCommand;
import com.elrorio.ftcl.commands.model.UsernameHandler;
import com.elrorio.ftcl.commands.model.WireEncodingCommand;
import com.elrorio.ftcl.commands.model.WireEncodingHandler;
import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.Duration;
import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Timeout;
import com.elrorio.util.cli.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * The class implements all the handler interfaces, so one instance can serve as the visitor for
 * every command type, and FileTransferListener, so the transfer it creates can report events back
 * to it.
 */
public class CommandProcessor implements EchoHandler, ProtocolHandler, SftpHandler, HostnameHandler,
    PortHandler, ConnectionTimeoutHandler, UsernameHandler, PasswordHandler, LocalPathsHandler,
    TransferModeHandler, PassiveHandler, WireEncodingHandler, DebugModeHandler, DebugFileHandler,
    FlagHandler, SizeLimitHandler, IntervalHandler, SecurityModeHandler, StrictHostCheckHandler,
    ArgsHandler, CountHandler, SetVariableHandler, ExpandedValueHandler, DerivedValueHandler,
    LocalDirHandler, MakeLocalDirHandler, RemoveLocalDirHandler, DeleteLocalFileHandler,
    CopyLocalHandler, MoveLocalHandler, RenameLocalHandler, RunHandler, SleepHandler,
    ConnectHandler, DisconnectHandler, RawFtpCommandHandler, ChangeRemoteDirHandler,
    MakeRemoteDirsHandler, DeleteRemoteDirHandler, ListRemoteDirHandler, DeleteRemoteFileHandler,
    RenameRemoteFileHandler, DownloadFileHandler, DownloadMultipleHandler, DownloadDirHandler,
    UploadFileHandler, UploadFileWithOptionHandler, UploadMultipleHandler, UploadDirHandler,
    FileTransferListener {

    /**
     * Charset name for the debug file's PrintStream; when it is empty, applyDebugFile falls back
     * to the platform default charset.
     */
    protected static final String debugCharset;
    /**
     * Templates and fixed strings looked up by index across the class: error and log formats, the
     * property key and prefixes used by normalizePath, and the marker texts used by isAbsolutePath
     * and stripMarker.
     */
    private static final String[] messages;

    static {
        // the first entry is the debug charset, the others are the messages
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Decoding runs once, at class load, and each entry becomes one decoded string in the same
        // position.
        String[] decoded = new String[encoded.length];
        for(int index = 0; index < encoded.length; index++){
            char[] chars = encoded[index].toCharArray();
            for(int i = 0; i < chars.length; i++){
                int key;
                // The key cycles with period five over the character position, so positions 0, 5
                // and 10 share one key, positions 1, 6 and 11 share the next, and so on.
                switch(i % 5){
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 102;
                        break;
                }
                // Each character is XORed with its key, and the char cast keeps the result within
                // 16 bits.
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning lets equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        // Entry 0 becomes the charset, and entries 1 through 24 move down to messages indices 0
        // through 23, so messages[k] comes from encoded entry k+1.
        debugCharset = decoded[0];
        String[] values = new String[24];
        System.arraycopy(decoded, 1, values, 0, values.length);
        messages = values;
    }

    /**
     * Collects connection and transfer options from the apply handlers; connect passes it to the
     * factory, and logging reads its debug stream and debug mode.
     */
    protected final FtclTransferParameters settings;

    protected final FileTransferFactory factory;

    /**
     * Script variable map that every command evaluates against; handlers write resulting option
     * values back into it so that later expressions can read them.
     */
    protected final OptionMap variables;

    /**
     * Console consulted by assignExpandedValue and assignDerivedValue to obtain a value from a
     * template or input string.
     */
    protected final Console evaluator;

    /**
     * Set once applyDebugFile has opened a file stream, so that shutdown knows to close the debug
     * stream.
     */
    protected boolean debugStreamOpened;

    /**
     * Current session: null until connect, and null again after closeTransfer. Remote handlers
     * check it through ensureConnected.
     */
    protected FileTransfer transfer;

    /**
     * Rejects null for any of the four collaborators up front, so the handlers can use them
     * without further checks.
     */
    public CommandProcessor(FtclTransferParameters settings,
                            FileTransferFactory factory,
                            OptionMap variables,
                            Console evaluator){
        Preconditions.checkNotNull(settings);
        this.settings = settings;
        Preconditions.checkNotNull(factory);
        this.factory = factory;
        Preconditions.checkNotNull(variables);
        this.variables = variables;
        Preconditions.checkNotNull(evaluator);
        this.evaluator = evaluator;
    }

    /**
     * Double dispatch: the command calls back the one handler method for its own type and passes
     * this processor to it.
     */
    public void accept(ScriptCommand command) throws Exception {
        command.accept(this);
    }

    /**
     * Disconnects and drops the transfer first. It then closes the debug stream if applyDebugFile
     * opened one; closeDebugStream itself leaves System.out open in the instanceCount zero case.
     */
    public void shutdown(){
        closeTransfer();
        if(FtclTransferParameters.instanceCount != 0 || debugStreamOpened){
            closeDebugStream();
        }
    }

    @Override
    public void echo(EchoCommand cmd) throws Exception {
        // Writes through printLine, so the text reaches the debug stream even when debug mode is
        // off, unlike logMessage.
        printLine(cmd.evaluate(variables));
    }

    @Override
    public void applyProtocol(ProtocolCommand cmd) throws Exception {
        // Only settings change here, so the new protocol takes effect on the next connect; an open
        // transfer keeps its protocol.
        Protocol protocol = cmd.evaluate(variables);
        settings.setProtocol(protocol);
        Option.PROTOCOL.store(protocol.name, variables);
    }

    @Override
    public void applySftpFlag(SftpCommand cmd) throws Exception {
        // A false flag is only recorded in variables; the protocol already in settings stays as it
        // is.
        boolean flag = cmd.evaluate(variables);
        Option.SFTP.store(flag, variables);
        if(flag){
            settings.setProtocol(Protocol.SFTP);
        }
    }

    @Override
    public void applyHostname(HostnameCommand cmd) throws Exception {
        String hostname = cmd.evaluate(variables);
        settings.setHostname(hostname);
        Option.HOSTNAME.store(hostname, variables);
    }

    @Override
    public void applyPort(PortCommand cmd) throws Exception {
        // Like the other connection parameters, the port is read only when connect builds a new
        // transfer.
        int port = cmd.evaluate(variables);
        settings.setPort(port);
        Option.PORT.store(port, variables);
    }

    @Override
    public void applyConnectionTimeout(ConnectionTimeoutCommand cmd) throws Exception {
        // Settings keep the Timeout object, while the variable receives only its numeric value.
        Timeout timeout = cmd.evaluate(variables);
        settings.setConnectionTimeout(timeout);
        Option.CONNECTION_TIMEOUT.store(timeout.getValue(), variables);
    }

    @Override
    public void applyUsername(UsernameCommand cmd) throws Exception {
        String username = cmd.evaluate(variables);
        settings.setUsername(username);
        Option.USERNAME.store(username, variables);
    }

    @Override
    public void applyPassword(PasswordCommand cmd) throws Exception {
        String password = cmd.evaluate(variables);
        settings.setPassword(password);
        Option.PASSWORD.store(password, variables);
    }

    @Override
    public void applyLocalPaths(LocalPathsCommand cmd) throws Exception {
        // Two values are evaluated. The local path goes to settings and variables, while the
        // initial local directory is set only in settings.
        String localDirectory = cmd.evaluatePath(variables);
        settings.setLocalPath(new File(localDirectory));
        Option.LOCAL_PATH.store(localDirectory, variables);
        String initialLocalDirectory = cmd.evaluateInitialDirectory(variables);
        settings.setInitialLocalDirectory(initialLocalDirectory);
    }

    @Override
    public void applyTransferMode(TransferModeCommand cmd) throws Exception {
        TransferMode transferMode = cmd.evaluate(variables);
        // The mode is recorded only when FtclTransferParameters.instanceCount is zero; in that
        // case an already open transfer is also switched at once through TransferMode.applyTo.
        if(FtclTransferParameters.instanceCount == 0){
            settings.setTransferMode(transferMode);
            Option.TRANSFER_MODE.store(transferMode.name, variables);
            if(transfer != null){
                transferMode.applyTo(transfer);
            }
        }
    }

    @Override
    public void applyPassive(PassiveCommand cmd) throws Exception {
        // Besides settings for future connections, the flag is pushed to the live transfer so that
        // the current session changes too.
        boolean flag = cmd.evaluate(variables);
        settings.setPassive(flag);
        Option.PASSIVE.store(flag, variables);
        if(transfer != null || FtclTransferParameters.instanceCount != 0){
            transfer.setPassive(flag);
        }
    }

    @Override
    public void applyWireEncoding(WireEncodingCommand cmd) throws Exception {
        // The encoding is stored for future connections and also applied to the open transfer.
        String wireEncoding = cmd.evaluate(variables);
        settings.setWireEncoding(wireEncoding);
        Option.WIRE_ENCODING.store(wireEncoding, variables);
        if(transfer != null || FtclTransferParameters.instanceCount != 0){
            transfer.setWireEncoding(wireEncoding);
        }
    }

    @Override
    public void applyDebugMode(DebugModeCommand cmd) throws Exception {
        // The settings flag also gates logMessage output, separately from the transfer's own debug
        // flag.
        boolean flag = cmd.evaluate(variables);
        settings.setUseDebugMode(flag);
        Option.DEBUG.store(flag, variables);
        if(transfer != null || FtclTransferParameters.instanceCount != 0){
            transfer.setDebug(flag);
        }
    }

    @Override
    public void applyDebugFile(DebugFileCommand cmd) throws Exception {
        // The parent of the absolute path is created first, so a relative name such as
        // logs/run.txt gets its logs folder under the working directory.
        String debugFile = cmd.evaluate(variables);
        File file = new File(debugFile);
        FileUtils.ensureDirectory(file.getAbsoluteFile().getParentFile());
        // The previous stream is closed before the new one opens so the earlier file is released;
        // in the instanceCount zero case closeDebugStream leaves System.out open.
        closeDebugStream();
        // Uses debugCharset when it is non-empty, otherwise the JVM default charset name. The
        // PrintStream constructor creates or truncates the file.
        PrintStream debugStream = new PrintStream(file, debugCharset.isEmpty() ? Charset.defaultCharset().name() : debugCharset);
        settings.setDebugStream(debugStream);
        Option.DEBUG_FILE.store(debugFile, variables);
        // Marks that a file stream now belongs to this processor, so that shutdown closes it.
        debugStreamOpened = true;
        if(transfer != null || FtclTransferParameters.instanceCount != 0){
            transfer.setDebugStream(debugStream);
        }
    }

    @Override
    public void applyFlag(FlagCommand cmd) throws Exception {
        // The evaluated flag goes to settings.setKeepAlive and is stored under Option.FLAG.
        boolean flag = cmd.evaluate(variables);
        settings.setKeepAlive(flag);
        Option.FLAG.store(flag, variables);
    }

    @Override
    public void applySizeLimit(SizeLimitCommand cmd) throws Exception {
        // The whole Duration goes to settings.setProxySettings, while the variable receives only
        // its raw value field.
        Duration limit = cmd.evaluate(variables);
        settings.setProxySettings(limit);
        Option.SIZE_LIMIT.store(limit.value, variables);
    }

    @Override
    public void applyInterval(IntervalCommand cmd) throws Exception {
        // Same pattern as applySizeLimit: the Duration goes to setSshSettings, and its value is
        // stored under Option.INTERVAL.
        Duration interval = cmd.evaluate(variables);
        settings.setSshSettings(interval);
        Option.INTERVAL.store(interval.value, variables);
    }

    @Override
    public void applySecurityMode(SecurityModeCommand cmd) throws Exception {
        AftpSecurityMode securityMode = cmd.evaluate(variables);
        settings.setSecurityMode(securityMode);
        Option.SECURITY_MODE.store(securityMode.name, variables);
    }

    @Override
    public void applyStrictHostCheck(StrictHostCheckCommand cmd) throws Exception {
        boolean newValue = cmd.evaluate(variables);
        settings.setStrictHostCheck(newValue);
        Option.STRICT_HOST_CHECK.store(newValue, variables);
    }

    @Override
    public void applyArgs(ArgsCommand cmd) throws Exception {
        // Settings keep the array itself, while the variable receives the elements merged into one
        // string by ByteStrings.join.
        String[] args = cmd.evaluate(variables);
        settings.setProtocolVersions(args);
        Option.ARGS.store(ByteStrings.join("", args), variables);
    }

    @Override
    public void applyCount(CountCommand cmd) throws Exception {
        // The int is boxed as a Long for settings.setTimeout, so a count of 30 is passed as 30L;
        // the variable keeps the int.
        int count = cmd.evaluate(variables);
        settings.setTimeout(Long.valueOf(count));
        Option.COUNT.store(count, variables);
    }

    @Override
    public void setVariable(SetVariableCommand cmd) throws Exception {
        // Stores the evaluated string under the raw name, with no Option conversion and no change
        // to settings, unlike the assign handlers.
        String value = cmd.evaluate(variables);
        variables.put(cmd.name, value);
    }

    @Override
    public void assignExpandedValue(ExpandedValueCommand cmd) throws Exception {
        // The template is evaluated, then the console's prompt supplies the actual text, and
        // Option.convert turns it into the type of the named option.
        String tmplStr = cmd.evaluate(variables);
        String expanded = evaluator.prompt(tmplStr);
        Object value = Option.convert(cmd.name, expanded);
        // The value is put into variables before Option.apply, which is given that same map, and
        // handleOptionChanged then reopens the debug file if that is the option that changed.
        variables.put(cmd.name, value);
        Option.apply(cmd.name, variables, settings);
        handleOptionChanged(cmd.name);
    }

    @Override
    public void assignDerivedValue(DerivedValueCommand cmd) throws Exception {
        // Same sequence as assignExpandedValue, except that the console's promptMessage supplies
        // the value.
        String input = cmd.evaluate(variables);
        String computed = evaluator.promptMessage(input);
        Object value = Option.convert(cmd.name, computed);
        variables.put(cmd.name, value);
        Option.apply(cmd.name, variables, settings);
        handleOptionChanged(cmd.name);
    }

    @Override
    public void setLocalDir(LocalDirCommand cmd) throws Exception {
        // Later resolveLocalFile calls resolve relative names against this directory; an open
        // transfer receives it as well.
        String dir = cmd.evaluate(variables);
        File localDir = new File(dir);
        settings.setLocalDirectory(localDir);
        if(this.transfer != null || FtclTransferParameters.instanceCount != 0){
            transfer.setLocalDir(localDir);
        }
    }

    @Override
    public void makeLocalDir(MakeLocalDirCommand cmd) throws Exception {
        // The name is resolved against the local directory before ensureDirectory creates it,
        // together with any missing parents.
        File dir = resolveLocalFile(cmd.evaluate(variables));
        FileUtils.ensureDirectory(dir);
        logMessage(String.format(messages[17], dir));
    }

    @Override
    public void removeLocalDir(RemoveLocalDirCommand cmd) throws Exception {
        // deleteTree reports failure through its return value. When instanceCount is zero, a false
        // result becomes an IOException, and success is logged.
        File dir = resolveLocalFile(cmd.evaluate(variables));
        boolean success = FileUtils.deleteTree(dir, true);
        if(FtclTransferParameters.instanceCount == 0){
            if(!success){
                throw new IOException(String.format(messages[14], dir));
            }
            logMessage(String.format(messages[13], dir));
        }
    }

    @Override
    public void deleteLocalFile(DeleteLocalFileCommand cmd) throws Exception {
        // File.delete returns false for a missing file or a non-empty directory as well as a
        // refused deletion; when instanceCount is zero, each of these raises IOException.
        File file = resolveLocalFile(cmd.evaluate(variables));
        boolean success = file.delete();
        if(FtclTransferParameters.instanceCount == 0){
            if(!success){
                throw new IOException(String.format(messages[3], file));
            }
            logMessage(String.format(messages[4], file));
        }
    }

    @Override
    public void copyLocal(CopyLocalCommand cmd) throws Exception {
        File source = resolveLocalFile(cmd.evaluateSource(variables));
        File target = resolveLocalFile(cmd.evaluateTarget(variables));
        // copyAsFile first holds whether the target is an existing directory, which decides the
        // nested target, and is then reused for whether the source is a regular file.
        boolean copyAsFile = target.isDirectory();
        // Example with instanceCount zero: source a.txt and existing directory out give target
        // out/a.txt, copied by IoUtils.copyFile; a source directory instead goes through
        // FileUtils.copyDirectory.
        if(FtclTransferParameters.instanceCount == 0){
            if(copyAsFile){
                target = new File(target, source.getName());
            }
            copyAsFile = source.isFile();
        }
        if(copyAsFile){
            IoUtils.copyFile(source, target);
            if(FtclTransferParameters.instanceCount != 0){
                FileUtils.copyDirectory(source, target);
            }
        } else {
            FileUtils.copyDirectory(source, target);
        }
        logMessage(String.format(messages[10], source, target));
    }

    @Override
    public void moveLocal(MoveLocalCommand cmd) throws Exception {
        File source = resolveLocalFile(cmd.evaluateSource(variables));
        File target = resolveLocalFile(cmd.evaluateTarget(variables));
        // targetIsDir first holds whether the target is an existing file. In the zero case such a
        // file is deleted, and the variable is then reset to whether the target is a directory.
        boolean targetIsDir = target.isFile();
        if(FtclTransferParameters.instanceCount == 0){
            // an existing target file is replaced
            if(targetIsDir){
                FileUtils.deleteFile(target);
            }
            targetIsDir = target.isDirectory();
        }
        // Example: moving report.txt onto the existing directory archive moves it to
        // archive/report.txt.
        if(targetIsDir){
            target = new File(target, source.getName());
        }
        FileUtils.moveFile(source, target);
        logMessage(String.format(messages[11], source, target));
    }

    @Override
    public void renameLocal(RenameLocalCommand cmd) throws Exception {
        // Unlike moveLocal, the target is used exactly as given, with no nesting into a directory
        // and no removal of an existing file beforehand.
        File source = resolveLocalFile(cmd.evaluateSource(variables));
        File target = resolveLocalFile(cmd.evaluateTarget(variables));
        FileUtils.moveFile(source, target);
        logMessage(String.format(messages[6], source, target));
    }

    @Override
    public void runCommand(RunCommand cmd) throws Exception {
        String command = cmd.evaluate(variables);
        // normalizePath may put a shell invocation in front, depending on the operating system
        // name.
        command = normalizePath(command);
        // Runtime.exec(String) splits the string on whitespace into the program and its arguments,
        // so quoted arguments containing spaces are not kept together.
        Process process = Runtime.getRuntime().exec(command);

        // Both output streams are read, standard output to its end before standard error, before
        // waiting for the process to exit.
        readProcessOutput(process);
        process.waitFor();

        process.exitValue();
    }

    @Override
    public void sleep(SleepCommand cmd) throws Exception {
        Timeout timeout = cmd.evaluate(variables);
        // Thread.sleep takes milliseconds, so the timeout value is read as milliseconds.
        Thread.sleep(timeout.getValue());
    }

    @Override
    public void connect(ConnectCommand cmd) throws Exception {
        // Each connect builds a fresh transfer from the current settings and replaces the field.
        // Settings applied later affect only the next connect unless a handler pushes them to the
        // live transfer.
        transfer = factory.transferFor(settings);
        // The listener is registered before connect, so events raised while connecting can reach
        // this processor.
        transfer.addFileTransferListener(this);
        transfer.connect();
    }

    @Override
    public void disconnect(DisconnectCommand cmd) throws Exception {
        // The transfer stays assigned after disconnecting; only closeTransfer clears it.
        ensureConnected();
        transfer.disconnect();
    }

    @Override
    public void issueRawCommand(RawFtpCommand cmd) throws Exception {
        ensureConnected();
        String command = cmd.evaluate(variables);
        // With instanceCount zero, an FtpTransfer receives the command directly. Otherwise the
        // flag becomes whether the transfer is an FtpsTransfer, and a transfer of neither kind
        // does nothing with the command.
        boolean isFtpTransfer = transfer instanceof FtpTransfer;
        if(FtclTransferParameters.instanceCount == 0){
            if(isFtpTransfer){
                ((FtpTransfer) transfer).issueCommand(command);
                return;
            }
            isFtpTransfer = transfer instanceof FtpsTransfer;
        }
        if(isFtpTransfer){
            ((FtpsTransfer) transfer).issueCommand(command);
        }
    }

    @Override
    public void changeRemoteDir(ChangeRemoteDirCommand cmd) throws Exception {
        ensureConnected();
        String dir = cmd.evaluate(variables);
        transfer.setDir(dir);
    }

    @Override
    public void makeRemoteDirs(MakeRemoteDirsCommand cmd) throws Exception {
        ensureConnected();
        String dir = cmd.evaluate(variables);
        transfer.makeDirRecursive(dir);
    }

    @Override
    public void deleteRemoteDir(DeleteRemoteDirCommand cmd) throws Exception {
        ensureConnected();
        transfer.deleteDir(cmd.evaluate(variables), true);
    }

    @Override
    public void deleteRemoteFile(DeleteRemoteFileCommand cmd) throws Exception {
        ensureConnected();
        String file = cmd.evaluate(variables);
        transfer.deleteFile(file);
    }

    @Override
    public void renameRemoteFile(RenameRemoteFileCommand cmd) throws Exception {
        ensureConnected();
        // Source and target are evaluated in that order, then passed to the transfer together.
        String name = cmd.evaluateSource(variables);
        String target = cmd.evaluateTarget(variables);
        transfer.renameFile(name, target);
    }

    @Override
    public void listRemoteDir(ListRemoteDirCommand cmd) throws Exception {
        String dirListing;
        // With a path, the marker text is stripped before listing; without one, the current remote
        // directory is listed.
        if(FtclTransferParameters.instanceCount == 0){
            ensureConnected();
            if(cmd.hasPath()){
                String path = stripMarker(cmd.evaluate(variables));
                dirListing = transfer.getDirListingAsString(path);
            } else {
                dirListing = transfer.getDirListingAsString();
            }
        } else {
            dirListing = transfer.getDirListingAsString();
        }
        // The listing goes through logMessage, so it shows only when debug mode is on.
        logMessage(dirListing);
    }

    @Override
    public void downloadFile(DownloadFileCommand cmd) throws Exception {
        ensureConnected();
        String file = cmd.evaluate(variables);
        transfer.download(file);
    }

    @Override
    public void downloadMultiple(DownloadMultipleCommand cmd) throws Exception {
        ensureConnected();
        // The marker text is removed from the pattern before it reaches mdownload, matching what
        // uploadMultiple does.
        String pattern = stripMarker(cmd.evaluate(variables));
        transfer.mdownload(pattern);
    }

    @Override
    public void downloadDir(DownloadDirCommand cmd) throws Exception {
        ensureConnected();
        String dir = cmd.evaluate(variables);
        transfer.downloadDir(dir);
    }

    @Override
    public void uploadFile(UploadFileCommand cmd) throws Exception {
        ensureConnected();
        File upload = resolveLocalFile(cmd.evaluateSource(variables));
        // Without a target, the two-argument upload is used; with one, the three-argument upload
        // places the file at the evaluated remote name. The false flag separates this from
        // uploadFileWithOption.
        if(FtclTransferParameters.instanceCount == 0 && !cmd.hasTarget()){
            transfer.upload(upload, false);
        } else {
            String target = cmd.evaluateTarget(variables);
            transfer.upload(upload, target, false);
            if(FtclTransferParameters.instanceCount != 0){
                transfer.upload(upload, false);
            }
        }
    }

    @Override
    public void uploadFileWithOption(UploadFileWithOptionCommand cmd) throws Exception {
        // Same flow as uploadFile, except that true is passed as the flag to both upload forms.
        ensureConnected();
        File upload = resolveLocalFile(cmd.evaluateSource(variables));
        if(FtclTransferParameters.instanceCount == 0 && !cmd.hasTarget()){
            transfer.upload(upload, true);
        } else {
            String target = cmd.evaluateTarget(variables);
            transfer.upload(upload, target, true);
            if(FtclTransferParameters.instanceCount != 0){
                transfer.upload(upload, true);
            }
        }
    }

    @Override
    public void uploadMultiple(UploadMultipleCommand cmd) throws Exception {
        ensureConnected();
        String pattern = stripMarker(cmd.evaluate(variables));
        transfer.mupload(pattern);
    }

    @Override
    public void uploadDir(UploadDirCommand cmd) throws Exception {
        ensureConnected();
        String path = cmd.evaluate(variables);
        // The path is not passed through resolveLocalFile, so a relative path is taken from the
        // process working directory rather than the configured local directory.
        transfer.uploadDir(new File(path));
    }

    @Override
    public void connected(FileTransferConnectedEvent event){
        // Like the other transfer events, the connected host is logged only in debug mode.
        logMessage(String.format(messages[2], event.getHostname()));
    }

    @Override
    public void disconnected(FileTransferDisconnectedEvent event){
        logMessage(String.format(messages[5], event.getHostname()));
    }

    /**
     * Sent commands, server responses, progress and handshake events are accepted but produce no
     * output.
     */
    @Override
    public void commandSent(FileTransferCommandEvent event){
    }

    @Override
    public void responseReceived(FileTransferResponseEvent event){
    }

    @Override
    public void upload(FileTransferUploadEvent event){
        // Filename, size and time are passed to the template in that order, so its placeholders
        // must match that order and those types.
        logMessage(String.format(
            messages[7],
            event.getFilename(),
            event.getSize(),
            event.getTime()));
    }

    @Override
    public void download(FileTransferDownloadEvent event){
        logMessage(String.format(
            messages[16],
            event.getFilename(),
            event.getSize(),
            event.getTime()));
    }

    @Override
    public void progress(FileTransferProgressEvent event){
    }

    @Override
    public void createDir(FileTransferCreateDirEvent event){
        String directory = event.getDirectory();
        logMessage(String.format(messages[1], directory));
    }

    @Override
    public void deleteDir(FileTransferDeleteDirEvent event){
        logMessage(String.format(messages[23], event.getDirectory()));
    }

    @Override
    public void deleteFile(FileTransferDeleteFileEvent event){
        logMessage(String.format(messages[18], event.getFile()));
    }

    @Override
    public void renameFile(FileTransferRenameFileEvent event){
        // The old name is passed before the new name, so the template's placeholders must follow
        // that order.
        logMessage(String.format(
            messages[12],
            event.getOldFile(),
            event.getNewFile()));
    }

    @Override
    public void changeDir(FileTransferChangeDirEvent event){
        logMessage(String.format(messages[9], event.getDirectory()));
    }

    @Override
    public void sslHandshakeCompleted(FileTransferSslHandshakeEvent event){
    }

    /**
     * Checks only that connect has run since the last closeTransfer; a transfer that was
     * disconnected but not closed still passes.
     */
    protected void ensureConnected() throws Exception {
        if(transfer == null){
            throw new Exception(messages[0]);
        }
    }

    /**
     * Prefixes the command with a shell invocation on matching operating systems.
     */
    protected String normalizePath(String path){
        // With instanceCount zero, a command that already starts with the prefix at messages[19]
        // is returned as it is.
        if(FtclTransferParameters.instanceCount == 0){
            if(path.startsWith(messages[19])){
                return path;
            }
            // The system property named by messages[22] is upper-cased before the prefix test, so
            // case does not matter; getProperty returns null when the property is missing.
            String osName = System.getProperty(messages[22]).toUpperCase();
            if(osName.startsWith(messages[21])){
                // On a match, messages[20] is put in front of the command.
                return messages[20] + path;
            }
        }
        return path;
    }

    /**
     * Reapplies the debug file when the changed option is the debug file option.
     */
    protected void handleOptionChanged(String key) throws Exception {
        // Any IllegalArgumentException in this block is swallowed, including the one
        // Option.forName raises for a name that matches no option.
        try {
            if(Option.forName(key) == Option.DEBUG_FILE){
                // Needs Option.convert to have stored a ConcatExpression for this option, since
                // any other type fails the cast; applyDebugFile then reopens the stream from the
                // rebuilt command.
                DebugFileCommand cmd = new DebugFileCommand((ConcatExpression) variables.get(key));
                applyDebugFile(cmd);
            }
        } catch(IllegalArgumentException e){
            // keys that name no option are ignored
        }
    }

    protected void readProcessOutput(Process process) throws IOException {
        // Both readers decode with the platform charset and are closed in finally, even when
        // reading throws.
        BufferedReader output = new BufferedReader(
            new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
        BufferedReader error = new BufferedReader(
            new InputStreamReader(process.getErrorStream(), Charset.defaultCharset()));
        try {
            readLines(output);
            readLines(error);
        } finally {
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(error);
        }
    }

    /**
     * Each line goes through logMessage, so the child's output shows only in debug mode. Reading
     * stops at end of stream.
     */
    protected void readLines(BufferedReader reader) throws IOException {
        String message;
        while((message = reader.readLine()) != null){
            logMessage(message);
            if(FtclTransferParameters.instanceCount != 0){
                break;
            }
        }
    }

    protected void closeTransfer(){
        try {
            // Any exception from disconnect is swallowed, and the finally block always clears the
            // field, so ensureConnected fails until the next connect.
            if(transfer != null || FtclTransferParameters.instanceCount != 0){
                transfer.disconnect();
            }
        } catch(Exception e){
            // errors on disconnect are ignored
        } finally {
            transfer = null;
        }
    }

    protected void closeDebugStream(){
        PrintStream debugStream = settings.getDebugStream();
        // In the instanceCount zero case, a stream that is System.out is left open, because
        // closing it would end all later console output.
        if(FtclTransferParameters.instanceCount != 0 || debugStream != System.out){
            IoUtils.closeQuietly(debugStream);
        }
    }

    protected void logMessage(String message){
        // getUseDebugMode returns a Boolean that may be null. In the zero case, null counts as
        // off, and only true prints.
        Boolean debugMode = settings.getUseDebugMode();
        if(FtclTransferParameters.instanceCount != 0 || debugMode != null){
            if(debugMode){
                printLine(message);
            }
        }
    }

    protected void printLine(String message){
        PrintStream stream = settings.getDebugStream();
        // When instanceCount is zero and no debug stream is set, the message is dropped.
        if(FtclTransferParameters.instanceCount != 0 || stream != null){
            stream.println(message);
        }
    }

    /**
     * Resolves a relative file name against the configured local directory.
     */
    protected File resolveLocalFile(String filename){
        // Example with local directory /data: C:\a.txt counts as absolute and passes through
        // unchanged, in/a.txt becomes /data/in/a.txt, and with no local directory the name stays
        // relative to the working directory.
        if(FtclTransferParameters.instanceCount == 0 && isAbsolutePath(filename)){
            return new File(filename);
        }
        File localDirectory = settings.getLocalDirectory();
        if(FtclTransferParameters.instanceCount != 0){
            return localDirectory;
        }
        if(localDirectory != null){
            return new File(settings.getLocalDirectory(), filename);
        }
        return new File(filename);
    }

    protected boolean isAbsolutePath(String path){
        boolean result = path.startsWith("");
        if(FtclTransferParameters.instanceCount != 0){
            return result;
        }
        if(result){
            return true;
        }
        // drive letter followed by a colon
        if(path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':'){
            return true;
        }
        // A name that starts with the marker at messages[8], the same text that stripMarker
        // removes, also counts as absolute.
        if(path.startsWith(messages[8])){
            return true;
        }
        // Lastly, any name containing messages[15] anywhere is treated as absolute.
        return path.indexOf(messages[15]) >= 0;
    }

    protected String stripMarker(String path){
        // String.replace removes every literal occurrence of the marker, not only a leading one.
        return path.replace(messages[8], "");
    }
}
