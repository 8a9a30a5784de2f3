package com.elrorio.ftcl.commands.model;

import com.elrorio.filetransfer.Protocol;
import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class ProtocolCommand extends ScriptCommand {
    private final ConcatExpression value;

    public ProtocolCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    /**
     * Turns the evaluated text into a Protocol. An IllegalArgumentException from the lookup
     * becomes TemplateException, so callers handle one error type.
     */
    public Protocol evaluate(OptionMap variables) throws TemplateException {
        try {
            return Protocol.forName(value.evaluate(variables));
        } catch (IllegalArgumentException e) {
            throw new TemplateException(e);
        }
    }

    /**
     * The handler must implement ProtocolHandler, or the cast throws ClassCastException.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((ProtocolHandler) handler).applyProtocol(this);
    }

    @Override
    public String toString() {
        return "ProtocolCommand{value=" + value +
                '}';
    }
}
