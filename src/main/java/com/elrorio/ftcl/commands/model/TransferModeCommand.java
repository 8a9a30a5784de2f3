/*
 * Holds the mode template and maps its evaluated text to a TransferMode through
 * TransferMode.forName; accept hands the command to a TransferModeHandler.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.filetransfer.TransferMode;
import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class TransferModeCommand extends ScriptCommand {
    private final ConcatExpression value;

    public TransferModeCommand(ConcatExpression value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    public TransferMode evaluate(OptionMap variables) throws TemplateException {
        try {
            // Any IllegalArgumentException raised while evaluating or by forName, such as for a
            // name it does not accept, is rethrown as TemplateException, keeping evaluate's single
            // checked failure type.
            return TransferMode.forName(value.evaluate(variables));
        } catch (IllegalArgumentException e) {
            throw new TemplateException(e);
        }
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((TransferModeHandler) handler).applyTransferMode(this);
    }

    @Override
    public String toString() {
        return "TransferModeCommand{value=" + value +
                '}';
    }
}
