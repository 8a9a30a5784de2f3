package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Duration;
import com.elrorio.util.Preconditions;

public class IntervalCommand extends ScriptCommand {
    private final ConcatExpression value;

    public IntervalCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    /**
     * The text is read as whole milliseconds, so "1500" gives 1500 ms; a decimal such as "1.5"
     * does not parse.
     */
    public Duration evaluate(OptionMap variables) throws TemplateException {
        try {
            return Duration.ofMillis(Long.parseLong(value.evaluate(variables)));
        } catch (IllegalArgumentException e) {
            throw new TemplateException(e);
        }
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((IntervalHandler) handler).applyInterval(this);
    }

    @Override
    public String toString() {
        return "IntervalCommand{value=" + value +
                '}';
    }
}
