package com.tellelor.game.ui;

// Floating 接口用于标识需要保持在界面顶层或特殊处理的 UI 元素。
// 它不定义任何方法，仅作为一个标记使用，类似于空接口或注解。
// 任何实现了 Floating 接口的元素都会被 ExclusiveDialog 在显示时特殊对待，确保它们不会被隐藏。
public interface Floating {
}
