/*
 * Receives change notices that carry the changed object, the attribute, and its old and new
 * values.
 */
package com.tellelor.game.callback;

public interface ObjectChangeListener<O, A> {
    
    public void objectChanged(O object, A attr, Object oldValue, Object newValue);
}
