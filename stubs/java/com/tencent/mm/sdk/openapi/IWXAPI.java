package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API (sign-in and payment). WeChat is not installed here:
 * isWXAppInstalled() is false and nothing is ever sent.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(Object req);
}
