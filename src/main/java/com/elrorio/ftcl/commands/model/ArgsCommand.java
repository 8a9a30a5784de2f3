/*
 * Holds a list of expressions that evaluate to a string array against an OptionMap, and dispatches
 * itself to an ArgsHandler.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

import java.util.List;

public class ArgsCommand extends ScriptCommand {
    private final List<ConcatExpression> value;

    public ArgsCommand(List<ConcatExpression> value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    /**
     * Evaluates each expression in list order into the same index; an empty list yields an empty
     * array, and a TemplateException from any element aborts without a result.
     */
    public String[] evaluate(OptionMap variables) throws TemplateException {
        String[] values = new String[value.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = value.get(i).evaluate(variables);
        return values;
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((ArgsHandler) handler).applyArgs(this);
    }

    @Override
    public String toString() {
        return "ArgsCommand{value=" + value +
                '}';
    }
}
