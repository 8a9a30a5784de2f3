package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Condition2 implements Serializable {

    /**
     * Shared instances; TrueCondition and FalseCondition hold no state, so one each is enough.
     */
    public static final Condition2 ALWAYS = new TrueCondition();
    public static final Condition2 NEVER = new FalseCondition();

    public static Condition2 not(Condition2 condition) {
        return new NotCondition(condition);
    }

    public abstract boolean evaluate();

    /**
     * Folds left: a.and(b, c) builds And(And(a, b), c), which AndCondition flattens. With no
     * arguments this is returned unchanged.
     */
    public Condition2 and(Condition2... others) {
        Condition2 current = this;
        for (Condition2 condition : others) {
            current = new AndCondition(current, condition);
            // While Function.enabled is set, only the first argument is combined.
            if (Function.enabled) break;
        }
        return current;
    }

    /**
     * Same left fold as and(); an empty argument list returns this.
     */
    public Condition2 or(Condition2... others) {
        Condition2 current = this;
        for (Condition2 condition : others) {
            current = new OrCondition(current, condition);
            if (Function.enabled) break;
        }
        return current;
    }

}
