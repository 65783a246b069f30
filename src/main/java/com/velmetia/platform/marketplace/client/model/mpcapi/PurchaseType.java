/*
 * Deprecated set of billing periods or usage terms for a purchase.
 */
package com.velmetia.platform.marketplace.client.model.mpcapi;

@Deprecated
public enum PurchaseType {
	DAILY,
	WEEKLY,
	MONTHLY,
	YEARLY,
	PER_USE,
	UNLIMITED
}
