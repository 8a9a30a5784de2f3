package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

/**
 * Script command pairing a variable name with an expression. Both are required, and the expression
 * is evaluated only when evaluate is called with the variables.
 */
public class ExpandedValueCommand extends ScriptCommand {
    public final String name;
    private final ConcatExpression value;

    public ExpandedValueCommand(String name, ConcatExpression value) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public String evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    /**
     * The handler passed in must implement ExpandedValueHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((ExpandedValueHandler) handler).assignExpandedValue(this);
    }

    @Override
    public String toString() {
        return "ExpandedValueCommand{name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
