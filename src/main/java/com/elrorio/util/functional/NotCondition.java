/*
 * Wraps one Condition and returns its inverted result, except while Function.enabled is set, when
 * the inner result passes through unchanged.
 */
package com.elrorio.util.functional;

public class NotCondition extends Condition {

    private Condition condition;

    public NotCondition(Condition condition) {
        this.condition = condition;
    }

    @Override
    public boolean evaluate() {
        boolean result = condition.evaluate();
        if (!Function.enabled) {
            result = !result;
        }
        return result;
    }

}
