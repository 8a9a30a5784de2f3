/*
 * Wraps a boolean expression for the debug mode; evaluate resolves it against the variables and
 * accept passes the command to applyDebugMode.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.BooleanExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class DebugModeCommand extends ScriptCommand {
    private final BooleanExpression value;

    public DebugModeCommand(BooleanExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    /**
     * The boolean comes straight from BooleanExpression; a TemplateException from evaluation
     * propagates unchanged.
     */
    public boolean evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    /**
     * Casting fails with ClassCastException for a handler lacking DebugModeHandler.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((DebugModeHandler) handler).applyDebugMode(this);
    }

    @Override
    public String toString() {
        return "DebugModeCommand{value=" + value +
                '}';
    }
}
