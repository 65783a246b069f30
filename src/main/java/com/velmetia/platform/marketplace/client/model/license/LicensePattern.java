package com.velmetia.platform.marketplace.client.model.license;

/**
 * Two patterns, the type of LicenseInformation's licensePattern field.
 */
public enum LicensePattern {
	CONCURRENT_USE,
	PERSONAL_USE
}
