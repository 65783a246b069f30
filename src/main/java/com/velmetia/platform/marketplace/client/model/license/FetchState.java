package com.velmetia.platform.marketplace.client.model.license;

/**
 * Four states that LicenseInformationState pairs with a LicenseInformation.
 */
public enum FetchState {
	
	WAITING,
	UNAVAILABLE,
	FROM_CACHE,
	FROM_SERVER

}
