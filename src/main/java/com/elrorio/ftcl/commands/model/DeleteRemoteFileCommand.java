/*
 * Wraps one expression naming a remote file to delete; evaluate resolves the name and accept
 * passes the command to a DeleteRemoteFileHandler.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class DeleteRemoteFileCommand extends ScriptCommand {
    private final ConcatExpression value;

    public DeleteRemoteFileCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    /**
     * Returns the resolved name only; the handler performs the deletion, and a TemplateException
     * propagates unchanged.
     */
    public String evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    /**
     * Any other handler type causes a ClassCastException.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((DeleteRemoteFileHandler) handler).deleteRemoteFile(this);
    }

    @Override
    public String toString() {
        return "DeleteRemoteFileCommand{value=" + value +
                '}';
    }
}
