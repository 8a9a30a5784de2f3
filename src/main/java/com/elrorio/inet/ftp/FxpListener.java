/*
 * Three callbacks that follow a transfer between two Ftp objects: start, end and failure.
 */
package com.elrorio.inet.ftp;

public interface FxpListener {

    void fxpStart(FxpStartEvent event);

    void fxpEnd(FxpEndEvent event);

    void fxpFailed(FxpFailedEvent event);
}
