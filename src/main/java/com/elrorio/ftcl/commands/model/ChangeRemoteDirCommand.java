/*
 * Wraps one expression naming a remote directory; evaluate resolves it against the variables and
 * accept hands the command to a ChangeRemoteDirHandler.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class ChangeRemoteDirCommand extends ScriptCommand {
    private final ConcatExpression value;

    public ChangeRemoteDirCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public String evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    /**
     * Throws ClassCastException if the handler does not implement ChangeRemoteDirHandler.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((ChangeRemoteDirHandler) handler).changeRemoteDir(this);
    }

    /**
     * Shows the unevaluated expression, not the resolved directory.
     */
    @Override
    public String toString() {
        return "ChangeRemoteDirCommand{value=" + value +
                '}';
    }
}
