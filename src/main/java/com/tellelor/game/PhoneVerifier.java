/*
 * Declares one phone verify call with an ArgCallback<String> for its result.
 */
package com.tellelor.game;

import com.tellelor.game.callback.ArgCallback;

import java.util.Map;

public interface PhoneVerifier {
	void verify(String phone, Map temp, String cId, ArgCallback<String> cb);
}
