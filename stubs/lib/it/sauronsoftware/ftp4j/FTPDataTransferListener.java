/*
 * Stand-in for ftp4j's FTPDataTransferListener (no registry serves ftp4j): the callbacks that
 * FTPClient.upload makes, as ImageActivity and RegisterImageActivity implement them.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
