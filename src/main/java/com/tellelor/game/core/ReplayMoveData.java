/*
 * Empty base type for replay move records; it declares no members.
 */
package com.tellelor.game.core;

public class ReplayMoveData {
}
