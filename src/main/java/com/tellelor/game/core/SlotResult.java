/*
 * Immutable value holding a slot id, a grade and an earned amount; all three are set once by the
 * constructor and then only read.
 */
package com.tellelor.game.core;

public class SlotResult {
    private final byte slotId;
    private final byte grade;
    private final long earnValue;

    public SlotResult(byte slotId, byte grade, long earnValue) {
        this.slotId = slotId;
        this.grade = grade;
        this.earnValue = earnValue;
    }

    public long getEarnValue() {
        return earnValue;
    }

    public byte getGrade() {
        return grade;
    }

    public byte getSlotId() {
        return slotId;
    }
}
