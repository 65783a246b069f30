package com.velmetia.platform.marketplace.client.model.license;

/**
 * Six kinds, the type of LicenseInformation's licenseKind field.
 */
public enum LicenseKind {
	SUBSCRIPTION,
	TRIAL,
	ANONYMOUS_TRIAL,
	INVALID,
	FREE,
	ONE_TIME_PURCHASE
}
