/*
 * Base of template expressions; evaluate resolves a value against the given options or throws
 * TemplateException.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.ftcl.protocol.commands.OptionMap;

public abstract class Expression {

    public abstract Object evaluate(OptionMap options) throws TemplateException;
}
