package com.velmetia.platform.marketplace.client.model.license;

/**
 * Five periods, the type of LicenseInformation's licenseDuration field.
 */
public enum LicensePeriod {
	YEARLY,
	QUARTERLY,
	MONTHLY,
	WEEKLY,
	DAILY
}
