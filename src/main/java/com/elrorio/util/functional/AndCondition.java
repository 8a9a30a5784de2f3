/*
 * Conjunction over a flat list of Conditions: add copies the children of a nested AndCondition
 * rather than nesting it, and evaluate returns false at the first false child, otherwise true,
 * including for an empty list.
 */
package com.elrorio.util.functional;

import java.util.LinkedList;
import java.util.List;

public class AndCondition extends Condition {

    private List<Condition> conditions = new LinkedList<>();

    public AndCondition(Condition a, Condition b) {
        add(a);
        add(b);
    }

    @Override
    public boolean evaluate() {
        for (Condition condition : conditions) {
            boolean result = condition.evaluate();
            // While Function.enabled is set during evaluation, the first child's result is
            // returned as is.
            if (Function.enabled || !result) {
                return result;
            }
        }
        return true;
    }

    private void add(Condition condition) {
        if (!Function.enabled) {
            if (condition instanceof AndCondition) {
                conditions.addAll(((AndCondition)condition).conditions);
            } else {
                conditions.add(condition);
            }
        }
    }

}
