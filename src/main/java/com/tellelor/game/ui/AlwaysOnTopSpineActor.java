/*
 * A SpineActor that also implements AlwaysOnTop, adding no members.
 */
package com.tellelor.game.ui;

import com.tellelor.game.AlwaysOnTop;

public class AlwaysOnTopSpineActor extends SpineActor implements AlwaysOnTop {
}
