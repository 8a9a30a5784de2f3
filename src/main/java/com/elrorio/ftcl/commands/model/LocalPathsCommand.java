package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;
import com.elrorio.util.Preconditions;

/**
 * path is required, while initialDirectory may be null when the script gives none.
 */
public class LocalPathsCommand extends ScriptCommand {
    private final ConcatExpression path;
    private final ConcatExpression initialDirectory;

    public LocalPathsCommand(ConcatExpression path, ConcatExpression initialDirectory) {
        Preconditions.checkNotNull(path);
        this.path = path;
        this.initialDirectory = initialDirectory;
    }

    public String evaluatePath(OptionMap variables) throws TemplateException {
        return path.evaluate(variables);
    }

    public String evaluateInitialDirectory(OptionMap variables) throws TemplateException {
        // An absent initial directory yields null rather than an exception, so callers must check
        // the result.
        if (initialDirectory == null)
            return null;
        return initialDirectory.evaluate(variables);
    }

    /**
     * The handler must implement LocalPathsHandler, or the cast throws ClassCastException.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((LocalPathsHandler) handler).applyLocalPaths(this);
    }

    @Override
    public String toString() {
        return "LocalPathsCommand{path=" + path +
                ", initialDirectory=" + initialDirectory +
                '}';
    }
}
