/*
 * Client operations over one server connection. Start and stop come from Service. There are
 * session steps (login, logout, key setup, options, a no-op round trip) and file queries and
 * changes. Downloads and uploads report progress to a TransferListener, and cancelTransfer can
 * stop one. Every operation except isOpen and cancelTransfer reports failure as FtpException.
 */
package com.elrorio.inet.ftp.client;

import com.elrorio.inet.aftp.protocol.model.FileInfo;
import com.elrorio.util.lifecycle.Service;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FtpClient extends Service<Void> {

    /**
     * FtpClientImpl answers this by making a full request round trip, so the call can block.
     */
    public boolean isOpen();

    public void login() throws FtpException;

    public void logout() throws FtpException;

    public void loadHostKey() throws FtpException;

    public void setOption(String name, String value) throws FtpException;

    public void disconnect() throws FtpException;

    public FileInfo getFileInfo(String path) throws FtpException;

    public byte[] readFile(String path) throws FtpException;

    public void setSize(String path, long size) throws FtpException;

    public void removeFile(String path) throws FtpException;

    public void setFlag(String name, boolean value) throws FtpException;

    public void renameFile(String path, String newName) throws FtpException;

    public List<FileInfo> listFiles(String path) throws FtpException;

    public String resolvePath(String path, String pattern) throws FtpException;

    /**
     * In FtpClientImpl this returns only after the server's final outcome message has been read.
     */
    public void downloadFile(String path, long offset, OutputStream out, boolean device, TransferListener listener) throws FtpException;

    public void uploadFile(InputStream in, String path, long offset, boolean device, TransferListener listener) throws FtpException;

    /**
     * Declared without FtpException; FtpClientImpl resets the running transfer if there is one and
     * otherwise does nothing.
     */
    public void cancelTransfer();
}
