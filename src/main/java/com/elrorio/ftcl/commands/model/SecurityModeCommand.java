/*
 * Holds a security-mode setting as an unevaluated template and resolves it against the script
 * variables only when evaluate is called. ScriptParser builds it for the securitymode keyword, and
 * accept casts the handler to SecurityModeHandler, so a handler without that interface fails with
 * ClassCastException.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.filetransfer.AftpSecurityMode;
import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class SecurityModeCommand extends ScriptCommand {
    private final ConcatExpression value;

    public SecurityModeCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public AftpSecurityMode evaluate(OptionMap variables) throws TemplateException {
        try {
            // Any IllegalArgumentException raised during evaluation or by forName is rethrown as
            // TemplateException, the one checked failure evaluate declares.
            return AftpSecurityMode.forName(value.evaluate(variables));
        } catch (IllegalArgumentException e) {
            throw new TemplateException(e);
        }
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((SecurityModeHandler) handler).applySecurityMode(this);
    }

    @Override
    public String toString() {
        return "SecurityModeCommand{value=" + value +
                '}';
    }
}
