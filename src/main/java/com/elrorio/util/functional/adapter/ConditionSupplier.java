/*
 * Exposes a Condition as a Supplier of Boolean; each get evaluates the condition again and boxes
 * the result, so nothing is cached.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.Condition;
import com.elrorio.util.functional.Supplier;

public class ConditionSupplier implements Supplier<Boolean> {

    private Condition condition;

    public static Supplier<Boolean> of(Condition condition) {
        return new ConditionSupplier(condition);
    }

    public ConditionSupplier(Condition condition) {
        this.condition = condition;
    }

    @Override
    public Boolean get() {
        return condition.evaluate();
    }

}
