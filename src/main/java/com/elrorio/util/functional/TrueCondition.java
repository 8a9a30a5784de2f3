/*
 * Package-private Condition returning true on every call; backs Condition.ALWAYS.
 */
package com.elrorio.util.functional;

final class TrueCondition extends Condition {

    @Override
    public boolean evaluate() {
        return true;
    }

}
