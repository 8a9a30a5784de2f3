package com.elrorio.util.functional.adapter;

import com.elrorio.util.functional.Condition2;
import com.elrorio.util.functional.Supplier;

/**
 * Presents a Boolean supplier as a Condition2, read on every evaluate().
 */
public class SupplierToCondition extends Condition2 {

    private Supplier<Boolean> supplier;

    public static Condition2 of(Supplier<Boolean> supplier) {
        return new SupplierToCondition(supplier);
    }

    public SupplierToCondition(Supplier<Boolean> supplier) {
        this.supplier = supplier;
    }

    @Override
    public boolean evaluate() {
        // Unboxing throws NullPointerException if the supplier returns null.
        return supplier.get();
    }

}
