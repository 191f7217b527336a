package com.tellelor.game;

/**
 * 实现这个接口的Actor会一直显示在最上层
 */
public interface AlwaysOnTop {
}
