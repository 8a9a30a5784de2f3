package com.elrorio.util.functional;

import java.io.Serializable;

public abstract class Action implements Serializable {

    public abstract void perform();

    public Action andThen(Action after) {
        // Performs this action, then after; the tag argument is passed as null.
        return new ChainedAction(this, after, null);
    }

}
