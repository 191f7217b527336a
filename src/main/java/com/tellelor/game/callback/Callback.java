package com.tellelor.game.callback;

/**
 * Argument-free action whose call may throw any exception.
 */
public interface Callback {
    void call() throws Exception;
}
