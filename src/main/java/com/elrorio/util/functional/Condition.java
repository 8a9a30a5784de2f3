/*
 * Abstract serializable boolean test; and/or fold the extra conditions left to right, so with the
 * flag clear a.and(b, c) builds AndCondition(a, b), which the next step flattens into one
 * AndCondition over [a, b, c].
 */
package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Condition implements Serializable {

    public static final Condition ALWAYS = new TrueCondition();
    public static final Condition NEVER = new FalseCondition();

    public static Condition not(Condition condition) {
        return new NotCondition(condition);
    }

    public abstract boolean evaluate();

    public Condition and(Condition... others) {
        Condition current = this;
        for (Condition condition : others) {
            current = new AndCondition(current, condition);
            // With Function.enabled set, only the first extra condition is wrapped; with no
            // extras, this is returned unchanged.
            if (Function.enabled) break;
        }
        return current;
    }

    public Condition or(Condition... others) {
        Condition current = this;
        for (Condition condition : others) {
            current = new OrCondition(current, condition);
            if (Function.enabled) break;
        }
        return current;
    }

}
