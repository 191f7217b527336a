/*
 * Pairs a client id with the captcha text the user submitted.
 */
package com.tellelor.game;

public class CaptchaResult {
	public long clientId;

	/**
	 * 用户提交的验证码内容
	 */
	public String code;

}
