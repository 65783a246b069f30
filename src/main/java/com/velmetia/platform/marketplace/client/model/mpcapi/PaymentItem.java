/*
 * Mutable data holder for one payment offer, filled from JSON by Gson through its field names and
 * read or changed through plain getters and setters that do no checks. The price and its currency
 * are kept separately, and PriceType and PurchaseType describe how the price applies. The class
 * and both enums are marked deprecated.
 */
package com.velmetia.platform.marketplace.client.model.mpcapi;

import com.google.gson.annotations.SerializedName;
import com.velmetia.platform.marketplace.client.model.ModelElement;

import java.math.BigDecimal;
import java.util.Currency;

@Deprecated
public class PaymentItem extends ModelElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive flags default to false when the JSON omits them.
	 */
	private boolean cancelable;
	private Currency currency;
	private String nodeId;
	private boolean owned;
	/**
	 * Kept as BigDecimal so amounts are held exactly; stays null until set.
	 */
	private BigDecimal price;
	private PriceType priceType;
	private PurchaseType purchaseType;
	private boolean refundable;
	private boolean subscription;
	/**
	 * Gson maps the JSON key "solution" to this field; if the key is absent the field keeps its
	 * default 0.
	 */
	@SerializedName("solution")
	private long solutionId;
	
	public boolean isCancelable() {
		return cancelable;
	}
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	public Currency getCurrency() {
		return currency;
	}
	public void setCurrency(Currency currency) {
		this.currency = currency;
	}
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public boolean isOwned() {
		return owned;
	}
	public void setOwned(boolean owned) {
		this.owned = owned;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public PriceType getPriceType() {
		return priceType;
	}
	public void setPriceType(PriceType priceType) {
		this.priceType = priceType;
	}
	public PurchaseType getPurchaseType() {
		return purchaseType;
	}
	public void setPurchaseType(PurchaseType purchaseType) {
		this.purchaseType = purchaseType;
	}
	public boolean isRefundable() {
		return refundable;
	}
	public void setRefundable(boolean refundable) {
		this.refundable = refundable;
	}
	public boolean isSubscription() {
		return subscription;
	}
	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}
	public long getSolutionId() {
		return solutionId;
	}
	public void setSolutionId(long solutionId) {
		this.solutionId = solutionId;
	}
}
