/*
 * Holds FTP-specific connection options on top of the shared FileTransferParameters and pushes
 * them onto a transfer. applyTo first applies the shared settings through the superclass. Then,
 * only when the target is an FtpTransfer, it calls applySpecificTo, which sets each option that is
 * non-null. The options use wrapper types so that null leaves the transfer's own setting
 * unchanged, and values are read at the moment applyTo runs.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.DataSize;
import com.elrorio.util.ProxyConfig;

import java.io.File;
import java.io.PrintStream;
import java.util.TimeZone;

public class FtpFileTransferParameters extends FileTransferParameters {
    protected Boolean usePassiveMode;
    protected TransferMode transferMode;
    /**
     * Handed to the transfer as an int through a cast of value(), so the block size needs to fit
     * in an int.
     */
    protected DataSize transferBlockSize;
    protected String wireEncoding;
    protected Boolean useCompression;
    protected Boolean useEprtCommand;
    protected Boolean useEpsvCommand;
    protected Boolean useIP6AutoDetection;
    protected String natAddress;
    protected TimeZone timeZone;
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public FtpFileTransferParameters(String hostname, Integer port, ProxyConfig proxy, String username, String password,
                                     Boolean requireAuthentication, Boolean cacheConnections, Boolean metaFilesEnabled,
                                     PrintStream log, File logFile, Boolean usePassiveMode, TransferMode transferMode,
                                     DataSize transferBlockSize, String wireEncoding, Boolean useCompression,
                                     Boolean useEprtCommand, Boolean useEpsvCommand, Boolean useIP6AutoDetection,
                                     String natAddress, TimeZone timeZone) {
        // The protocol is fixed to FTP here; callers pass only the shared connection and logging
        // values.
        super(Protocol.FTP, hostname, port, proxy, username, password, requireAuthentication, cacheConnections,
                metaFilesEnabled, log, logFile);

        this.usePassiveMode = usePassiveMode;
        this.transferMode = transferMode;
        this.transferBlockSize = transferBlockSize;
        this.wireEncoding = wireEncoding;
        this.useCompression = useCompression;
        this.useEprtCommand = useEprtCommand;
        this.useEpsvCommand = useEpsvCommand;
        this.useIP6AutoDetection = useIP6AutoDetection;
        this.natAddress = natAddress;
        this.timeZone = timeZone;
    }

    public Boolean getUsePassiveMode() {
        return usePassiveMode;
    }

    /**
     * Setters take effect on the next applyTo; transfers configured earlier keep the values they
     * were given.
     */
    public void setUsePassiveMode(Boolean usePassiveMode) {
        this.usePassiveMode = usePassiveMode;
    }

    public TransferMode getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(TransferMode transferMode) {
        this.transferMode = transferMode;
    }

    public DataSize getTransferBlockSize() {
        return transferBlockSize;
    }

    public void setTransferBlockSize(DataSize transferBlockSize) {
        this.transferBlockSize = transferBlockSize;
    }

    public String getWireEncoding() {
        return wireEncoding;
    }

    public void setWireEncoding(String wireEncoding) {
        this.wireEncoding = wireEncoding;
    }

    public Boolean getUseCompression() {
        return useCompression;
    }

    public void setUseCompression(Boolean useCompression) {
        this.useCompression = useCompression;
    }

    public Boolean getUseEprtCommand() {
        return useEprtCommand;
    }

    public void setUseEprtCommand(Boolean useEprtCommand) {
        this.useEprtCommand = useEprtCommand;
    }

    public Boolean getUseEpsvCommand() {
        return useEpsvCommand;
    }

    public void setUseEpsvCommand(Boolean useEpsvCommand) {
        this.useEpsvCommand = useEpsvCommand;
    }

    public Boolean getUseIP6AutoDetection() {
        return useIP6AutoDetection;
    }

    public void setUseIP6AutoDetection(Boolean useIP6AutoDetection) {
        this.useIP6AutoDetection = useIP6AutoDetection;
    }

    public String getNatAddress() {
        return natAddress;
    }

    public void setNatAddress(String natAddress) {
        this.natAddress = natAddress;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public FtpFileTransferParameters applyTo(FileTransfer transfer) throws FileTransferException {
        // Shared settings are applied before the FTP options, so any property set by both ends
        // with the FTP value.
        super.applyTo(transfer);
        // Other transfer types receive only the shared settings, and the FTP options are skipped
        // for them without error.
        if (transfer instanceof FtpTransfer)
            applySpecificTo((FtpTransfer) transfer);
        // Returns itself so applyTo calls can be chained.
        return this;
    }

    /**
     * Being public, it can be called directly on an FtpTransfer to apply only these options
     * without the shared ones.
     */
    public void applySpecificTo(FtpTransfer transfer) throws FileTransferException {
        // Each option is applied independently; with all fields null this method changes nothing
        // on the transfer.
        if (usePassiveMode != null)
            transfer.setPassive(usePassiveMode);
        // The mode object applies itself, so how a mode maps onto transfer calls is decided in
        // TransferMode.
        if (transferMode != null)
            transferMode.applyTo(transfer);
        if (transferBlockSize != null)
            transfer.setBlockTransferSize((int) transferBlockSize.value());
        // The encoding name is passed as given and is not validated here.
        if (wireEncoding != null)
            transfer.setWireEncoding(wireEncoding);
        if (useCompression != null)
            transfer.setCompression(useCompression);
        if (useEprtCommand != null)
            transfer.setUseEPRT(useEprtCommand);
        if (useEpsvCommand != null)
            transfer.setUseEPSV(useEpsvCommand);
        if (useIP6AutoDetection != null)
            transfer.setAutoDetectIpv6(useIP6AutoDetection);
        // The NAT address is passed on as a string without parsing here.
        if (natAddress != null)
            transfer.setNATAddress(natAddress);

        if (timeZone != null) {
            transfer.setTimeZone(timeZone);
        }
    }

    @Override
    public String toString() {
        // Lists every FTP option and prints null for unset ones. The wire encoding and NAT address
        // are quoted, and the shared superclass fields are not included.
        return STRINGS[1] + usePassiveMode +
                STRINGS[5] + transferMode +
                STRINGS[2] + transferBlockSize +
                STRINGS[4] + wireEncoding + '\'' +
                STRINGS[8] + useCompression +
                STRINGS[0] + useEprtCommand +
                STRINGS[3] + useEpsvCommand +
                STRINGS[9] + useIP6AutoDetection +
                STRINGS[6] + natAddress + '\'' +
                STRINGS[7] + timeZone +
                '}';
    }

    // Stored strings are XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        int[] key = {127, 96, 93, 97, 77};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }
}
