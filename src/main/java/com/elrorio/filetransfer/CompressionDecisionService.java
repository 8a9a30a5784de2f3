/*
 * Decides, from a file's name and size, whether to compress it; NEVER answers false for every
 * file.
 */
package com.elrorio.filetransfer;

/**
 * Decides whether a file is sent compressed.
 */
public interface CompressionDecisionService {

    CompressionDecisionService NEVER = new CompressionDecisionService() {
        @Override
        public boolean compressionRequiredFor(String filename, long size) {
            return false;
        }
    };

    boolean compressionRequiredFor(String filename, long size);

}
