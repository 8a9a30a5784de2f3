package com.elrorio.ftcl.commands.model;

import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.ftcl.protocol.commands.TemplateException;

/**
 * The path is optional; null means the script gave none.
 */
public class ListRemoteDirCommand extends ScriptCommand {
    private final ConcatExpression path;

    public ListRemoteDirCommand(ConcatExpression path) {
        this.path = path;
    }

    public boolean hasPath() {
        return path != null;
    }

    /**
     * Call only when hasPath is true; with no path this dereferences null.
     */
    public String evaluate(OptionMap variables) throws TemplateException {
        return path.evaluate(variables);
    }

    /**
     * The handler must implement ListRemoteDirHandler, or the cast throws ClassCastException.
     */
    @Override
    public void accept(Object handler) throws Exception {
        ((ListRemoteDirHandler) handler).listRemoteDir(this);
    }

    @Override
    public String toString() {
        return "ListRemoteDirCommand{path=" + path +
                '}';
    }
}
