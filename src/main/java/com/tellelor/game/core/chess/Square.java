/*
 * Plain holder of a byte id and three float values: x, y and s.
 */
package com.tellelor.game.core.chess;

public class Square {
    public byte id;
    public float x;
    public float y;
    public float s;
}
