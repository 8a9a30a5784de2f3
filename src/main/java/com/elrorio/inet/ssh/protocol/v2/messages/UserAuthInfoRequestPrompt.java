/*
 * Holds one prompt text, which is null-checked, and an echo flag as a plain value object; toString
 * quotes the text, as in prompt='Password: ', echo=false.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.Preconditions;

/**
 * One prompt of SSH_MSG_USERAUTH_INFO_REQUEST (RFC 4256 section 3.2).
 */
public class UserAuthInfoRequestPrompt {

    public final String prompt;
    public final boolean echo;

    public UserAuthInfoRequestPrompt(String prompt, boolean echo) {
        Preconditions.checkNotNull(prompt);
        this.prompt = prompt;
        this.echo = echo;
    }

    @Override
    public String toString() {
        return "UserAuthInfoRequestPrompt{prompt='" + prompt + '\'' +
                ", echo=" + echo +
                '}';
    }
}
