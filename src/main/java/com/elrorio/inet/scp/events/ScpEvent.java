package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Preconditions;

/**
 * An event of an {@link Scp} client, handed to each {@link ScpEventListener}.
 */
public abstract class ScpEvent {

    public final Scp source;

    /**
     * source must not be null: Preconditions.checkNotNull rejects it before any subclass field is
     * set.
     */
    protected ScpEvent(Scp source) {
        Preconditions.checkNotNull(source);
        this.source = source;
    }

    /**
     * Each subclass calls the one listener method that matches its type.
     */
    public abstract void accept(ScpEventListener listener);
}
