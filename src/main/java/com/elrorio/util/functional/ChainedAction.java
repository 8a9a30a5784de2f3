package com.elrorio.util.functional;

/**
 * Performs first and then second; if first throws, second is not performed.
 */
class ChainedAction extends Action {

    private Action first;
    private Action second;

    // Package-level entry point used by Action.andThen; the tag argument is not used.
    ChainedAction(Action first, Action second, ConstructorTag tag) {
        // Neither action is checked for null. A null one fails only when perform runs.
        this.first = first;
        this.second = second;
    }

    @Override
    public void perform() {
        first.perform();
        second.perform();
    }

}
