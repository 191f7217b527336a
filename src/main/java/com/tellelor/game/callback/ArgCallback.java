/*
 * Single-argument callback whose call may throw any exception.
 */
package com.tellelor.game.callback;

public interface ArgCallback<T> {
    void call(T arg) throws Exception;
}
