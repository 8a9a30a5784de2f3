package com.elrorio.util.unixls;

/**
 * The name SftpFile uses for PosixFilePermissionsFormat (toMode, toSymbolic).
 */
public class PermissionConversions extends PosixFilePermissionsFormat {

    private PermissionConversions() {
    }

}
