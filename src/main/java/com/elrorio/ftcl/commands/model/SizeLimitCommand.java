/*
 * Holds the sizelimit template and turns its evaluated text into a Duration built by
 * Duration.ofMillis from the parsed number; accept hands the command to a SizeLimitHandler.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Duration;
import com.elrorio.util.Preconditions;

public class SizeLimitCommand extends ScriptCommand {
    private final ConcatExpression value;

    public SizeLimitCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public Duration evaluate(OptionMap variables) throws TemplateException {
        try {
            // For the text "1500", parseLong gives 1500 and the result is Duration.ofMillis(1500);
            // non-numeric text throws NumberFormatException, an IllegalArgumentException, so it
            // becomes a TemplateException.
            return Duration.ofMillis(Long.parseLong(value.evaluate(variables)));
        } catch (IllegalArgumentException e) {
            throw new TemplateException(e);
        }
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((SizeLimitHandler) handler).applySizeLimit(this);
    }

    @Override
    public String toString() {
        return "SizeLimitCommand{value=" + value +
                '}';
    }
}
