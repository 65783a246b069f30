/*
 * Deprecated set of kinds of price a payment item can carry.
 */
package com.velmetia.platform.marketplace.client.model.mpcapi;

@Deprecated
public enum PriceType {
	DONATION,
	EXACT,
	STARTING_FROM
}
