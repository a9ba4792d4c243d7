/*
 * Stand-in for ftp4j's FTPClient (no registry serves ftp4j): the members that the photo screens
 * call, handing the FTP work on to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FTPClient {

    public static final int TYPE_TEXTUAL = 1;
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    /** Connects to port 21 of the host. */
    public void connect(String host) throws IOException {
        ftp.connect(host, 21);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            throw new IOException("FTP server refused the connection: " + ftp.getReplyString());
        }
    }

    public void login(String username, String password) throws IOException {
        if (!ftp.login(username, password))
            throw new IOException("FTP login refused: " + ftp.getReplyString());
        ftp.enterLocalPassiveMode();
    }

    public void setType(int type) throws IOException {
        // Any value but TYPE_BINARY gives ASCII here, while ftp4j rejects unknown types.
        if (!ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE))
            throw new IOException("FTP type refused: " + ftp.getReplyString());
    }

    /** Stores the file under its own name in the current folder; a failure calls failed() and throws. */
    public void upload(File file, final FTPDataTransferListener listener) throws IOException {
        if (listener != null) {
            listener.started();
            ftp.setCopyStreamListener(new CopyStreamAdapter() {
                @Override
                public void bytesTransferred(long total, int bytes, long size) {
                    listener.transferred(bytes);
                }
            });
        }
        // aborted() is never called in this stub, unlike ftp4j.
        boolean stored;
        try (InputStream in = new FileInputStream(file)) {
            stored = ftp.storeFile(file.getName(), in);
        } catch (IOException e) {
            if (listener != null)
                listener.failed();
            throw e;
        }
        if (!stored) {
            if (listener != null)
                listener.failed();
            throw new IOException("FTP upload failed: " + ftp.getReplyString());
        }
        if (listener != null)
            listener.completed();
    }

    /** Quits politely when asked to, then closes the connection. */
    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand && ftp.isConnected())
                ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }
}
