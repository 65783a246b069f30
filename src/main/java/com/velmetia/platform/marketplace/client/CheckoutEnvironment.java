/*
 * Names the checkout environment. LIVE is the only constant, and openCheckout stores its
 * lower-case name, "live".
 */
package com.velmetia.platform.marketplace.client;

public enum CheckoutEnvironment {
	LIVE
}
