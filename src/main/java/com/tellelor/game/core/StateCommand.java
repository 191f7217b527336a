/*
 * Mutable description of one command: the constructor sets position, code and name, and the flags
 * and action keep their defaults until assigned.
 */
package com.tellelor.game.core;

import com.tellelor.game.callback.Callback;

public class StateCommand {
    public byte position;
    public String code;
    public String name;
    public boolean takeConfirmation;
    public Callback action;
    public boolean fillBoardState;

    public boolean waitResult;

    public StateCommand(byte position, String code, String name) {
        this.position = position;
        this.code = code;
        this.name = name;
    }
}
