package com.elrorio.util.event;

public interface Listenable<L> {

    void addListener(L listener);

    void removeListener(L listener);

}
