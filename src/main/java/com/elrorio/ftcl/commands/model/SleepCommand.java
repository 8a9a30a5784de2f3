/*
 * Holds the sleep template and converts its evaluated text into a Timeout built from the parsed
 * long; accept passes the command to a SleepHandler.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Timeout;

public class SleepCommand extends ScriptCommand {
    private final ConcatExpression value;

    public SleepCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public Timeout evaluate(OptionMap variables) throws TemplateException {
        try {
            // Text such as "250" becomes new Timeout(250); text like "2s" fails parseLong with
            // NumberFormatException, which is caught as IllegalArgumentException and rethrown as
            // TemplateException.
            return new Timeout(Long.parseLong(value.evaluate(variables)));
        } catch (IllegalArgumentException e) {
            throw new TemplateException(e);
        }
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((SleepHandler) handler).sleep(this);
    }

    @Override
    public String toString() {
        return "SleepCommand{value=" + value +
                '}';
    }
}
