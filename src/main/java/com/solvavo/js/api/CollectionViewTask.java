/*
 * Holds one CollectionViewLibrary call for the UI thread; run dispatches it and stores the return
 * in the owner's result field, which execute reads.
 */
package com.solvavo.js.api;

final class CollectionViewTask implements Runnable {

    private int index;
    private Object[] args;
    private CollectionViewLibrary owner;
    
    CollectionViewTask(CollectionViewLibrary owner, int index, Object[] args){
        this.owner = owner;
        this.index = index;
        this.args = args;
    }
    @Override
    public final void run() {
        owner.result = owner.dispatch(index, args);
    }

}
