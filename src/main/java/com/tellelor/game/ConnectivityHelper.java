/*
 * Declares a network connectivity check and actions that open network settings or turn on Wi-Fi.
 */
package com.tellelor.game;

public interface ConnectivityHelper {

	 boolean isNetworkConnected();

	 void openNetworkSetting();

	 void turnOnWifi();
	
	
}
