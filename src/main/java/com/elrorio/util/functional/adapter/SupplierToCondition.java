/*
 * Inverse of ConditionSupplier: wraps a Supplier of Boolean so it can be combined with and, or and
 * not like any other Condition.
 */
package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.Condition;
import com.elrorio.util.functional.Supplier;

/**
 * Presents a Boolean supplier as a Condition, read on every evaluate().
 */
public class SupplierToCondition extends Condition {

    private Supplier<Boolean> supplier;

    public static Condition of(Supplier<Boolean> supplier) {
        return new SupplierToCondition(supplier);
    }

    public SupplierToCondition(Supplier<Boolean> supplier) {
        this.supplier = supplier;
    }

    @Override
    public boolean evaluate() {
        // Unboxing here throws NullPointerException if the supplier returns null.
        return supplier.get();
    }

}
