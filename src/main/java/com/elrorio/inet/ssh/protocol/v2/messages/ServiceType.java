/*
 * Holds two SSH service names, each carrying its protocol string in name.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * Service names (RFC 4253 section 10).
 */
public enum ServiceType {

    USERAUTH("ssh-userauth"),
    CONNECTION("ssh-connection");

    public final String name;

    ServiceType(String name) {
        this.name = name;
    }
}
