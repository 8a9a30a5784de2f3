package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

/**
 * Holds one required expression, evaluated with the variables passed at each call; nothing is
 * cached.
 */
public class RawFtpCommand extends ScriptCommand {
    private final ConcatExpression value;

    public RawFtpCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public String evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    /**
     * The handler must implement RawFtpCommandHandler, or the cast throws ClassCastException.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((RawFtpCommandHandler) handler).issueRawCommand(this);
    }

    @Override
    public String toString() {
        return "RawFtpCommand{value=" + value +
                '}';
    }
}
