package com.velmetia.platform.marketplace.client;

/**
 * The page a browser dialog shows.
 */
public enum HandlerType {
	LOGIN,
	LOGIN_SANDBOX,
	INFO_SANDBOX
}
