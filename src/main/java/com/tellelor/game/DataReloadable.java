/*
 * Marks a type that can read its data again; any failure propagates as Exception.
 */
package com.tellelor.game;

/**
 * 实现这个接口表示本类负责读取一些数据，并可以重新读取
 */
public interface DataReloadable {
	void reloadData() throws Exception;
}
