/*
 * Keeps the mput argument as a single template. evaluate returns its text rendered against the
 * supplied variables, and accept casts the handler to UploadMultipleHandler and calls
 * uploadMultiple, so the handler must implement that interface or a ClassCastException follows.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class UploadMultipleCommand extends ScriptCommand {
    private final ConcatExpression value;

    public UploadMultipleCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public String evaluate(OptionMap variables) throws TemplateException {
        return value.evaluate(variables);
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((UploadMultipleHandler) handler).uploadMultiple(this);
    }

    @Override
    public String toString() {
        return "UploadMultipleCommand{value=" + value +
                '}';
    }
}
