/*
 * Holds an integer expression that evaluate resolves against the variables, and dispatches itself
 * to a CountHandler through applyCount.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.IntegerExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class CountCommand extends ScriptCommand {
    private final IntegerExpression value;

    public CountCommand(IntegerExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    /**
     * Returns the int from IntegerExpression directly; a TemplateException from evaluation
     * propagates unchanged.
     */
    public int evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    /**
     * Throws ClassCastException for a handler that is not a CountHandler.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((CountHandler) handler).applyCount(this);
    }

    @Override
    public String toString() {
        return "CountCommand{value=" + value +
                '}';
    }
}
