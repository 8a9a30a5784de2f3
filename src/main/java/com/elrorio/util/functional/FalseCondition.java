/*
 * Package-private Condition returning false on every call; backs Condition.NEVER.
 */
package com.elrorio.util.functional;

final class FalseCondition extends Condition {

    @Override
    public boolean evaluate() {
        return false;
    }

}
