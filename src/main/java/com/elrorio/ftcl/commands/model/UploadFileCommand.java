/*
 * Holds the source and optional target templates of a put line and renders each on demand against
 * the given variables; accept dispatches to an UploadFileHandler.
 */
package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

public class UploadFileCommand extends ScriptCommand {
    private final ConcatExpression source;
    private final ConcatExpression target;

    public UploadFileCommand(ConcatExpression source, ConcatExpression target) {
        Preconditions.checkNotNull(source);
        this.source = source;
        // Target is null when the line gives only a source, because ScriptParser's optional
        // returns null in that case.
        this.target = target;
    }

    public String evaluateSource(OptionMap variables) throws TemplateException {
        return source.evaluate(variables);
    }

    public boolean hasTarget() {
        return target != null;
    }

    /**
     * Call hasTarget first: with a null target, this dereference throws NullPointerException.
     */
    public String evaluateTarget(OptionMap variables) throws TemplateException {
        return target.evaluate(variables);
    }

    @Override
    public void accept(Object handler) throws Exception {
        ((UploadFileHandler) handler).uploadFile(this);
    }

    @Override
    public String toString() {
        return "UploadFileCommand{source=" + source +
                ", target=" + target +
                '}';
    }
}
