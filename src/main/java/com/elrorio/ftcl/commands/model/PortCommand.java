package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.IntegerExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

/**
 * Holds a required integer expression; evaluate returns a primitive int, so the handler never sees
 * null.
 */
public class PortCommand extends ScriptCommand {
    private final IntegerExpression value;

    public PortCommand(IntegerExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public int evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    /**
     * The handler must implement PortHandler, or the cast throws ClassCastException.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((PortHandler) handler).applyPort(this);
    }

    @Override
    public String toString() {
        return "PortCommand{value=" + value +
                '}';
    }
}
