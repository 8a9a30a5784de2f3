/*
 * Holds a source and a target expression for a local copy, each evaluated separately against the
 * variables, and dispatches itself to a CopyLocalHandler.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class CopyLocalCommand extends ScriptCommand {
    private final ConcatExpression source;
    private final ConcatExpression target;

    public CopyLocalCommand(ConcatExpression source, ConcatExpression target) {
        Preconditions.checkNotNull(source);
        this.source = source;
        Preconditions.checkNotNull(target);
        this.target = target;
    }

    /**
     * Source and target are evaluated independently, so a handler may call them in either order
     * and each call re-evaluates against the map it is given.
     */
    public String evaluateSource(OptionMap variables) throws TemplateException {
        return source.evaluate(variables);
    }

    public String evaluateTarget(OptionMap variables) throws TemplateException {
        return target.evaluate(variables);
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((CopyLocalHandler) handler).copyLocal(this);
    }

    /**
     * Prints both unevaluated expressions.
     */
    @Override
    public String toString() {
        return "CopyLocalCommand{source=" + source +
                ", target=" + target +
                '}';
    }
}
