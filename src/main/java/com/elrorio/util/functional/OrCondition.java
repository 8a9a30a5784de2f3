/*
 * Disjunction over a flat list of Conditions: add copies the children of a nested OrCondition
 * rather than nesting it, and evaluate returns true at the first true child, otherwise false,
 * including for an empty list.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class OrCondition extends Condition {

    private List<Condition> conditions = new LinkedList<>();

    public OrCondition(Condition a, Condition b) {
        add(a);
        add(b);
    }

    @Override
    public boolean evaluate() {
        for (Condition condition : conditions) {
            boolean result = condition.evaluate();
            // While Function.enabled is set during evaluation, the first child's result is
            // returned as is.
            if (Function.enabled || result) {
                return result;
            }
        }
        return false;
    }

    private void add(Condition condition) {
        if (!Function.enabled) {
            if (condition instanceof OrCondition) {
                conditions.addAll(((OrCondition)condition).conditions);
            } else {
                conditions.add(condition);
            }
        }
    }

}
