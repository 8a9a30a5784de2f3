package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.BooleanExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

/**
 * Holds a required boolean expression; evaluate returns a primitive, so the handler never sees
 * null.
 */
public class FlagCommand extends ScriptCommand {
    private final BooleanExpression value;

    public FlagCommand(BooleanExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public boolean evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    /**
     * The handler must implement FlagHandler, or the cast throws ClassCastException.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((FlagHandler) handler).applyFlag(this);
    }

    @Override
    public String toString() {
        return "FlagCommand{value=" + value +
                '}';
    }
}
