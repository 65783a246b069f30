/*
 * A serializable value holder describing one license: its kind, pattern and period as enums, plus
 * vendor, solution and account text, status flags and legal document references. It has no logic;
 * every accessor just reads or writes one field. Unset objects stay null and unset flags stay
 * false.
 */
package com.velmetia.platform.marketplace.client.model.license;

import com.velmetia.platform.marketplace.client.model.ModelElement;

public class LicenseInformation extends ModelElement {

	private static final long serialVersionUID = 1L;
	
	private LicenseKind licenseKind;
	/**
	 * Kept as text and never parsed here, so its format is whatever the setter was given.
	 */
	private String endDate;
	private String vendorName;
	private LicensePattern licensePattern;
	private LicensePeriod licenseDuration;
	private String solutionName;
	private String accountMail;
	/**
	 * The boolean fields carry an "is" prefix but their accessors drop it, so bean-style tools see
	 * properties such as expired and canceled.
	 */
	private boolean isAccountMailAvailable;
	private boolean isExpired;
	private boolean isCanceled;
	private boolean isUnlicensed;
	private String urlToConfigureSubscriptionDetails;
	private String termsPath;
	private String privacyPolicy;
	private String legalNotice;
	/**
	 * This text is stored separately from licenseDuration, and setting one does not update the
	 * other.
	 */
	private String licsenseDurationText;
	private boolean isLicenseRequestConfirmed;
	private String issuedBy;


	public LicenseKind getLicenseKind() {
		return licenseKind;
	}

	public void setLicenseKind(LicenseKind licenseKind) {
		this.licenseKind = licenseKind;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public LicensePattern getLicensePattern() {
		return licensePattern;
	}

	public void setLicensePattern(LicensePattern licensePattern) {
		this.licensePattern = licensePattern;
	}

	public LicensePeriod getLicenseDuration() {
		return licenseDuration;
	}

	public void setLicenseDuration(LicensePeriod licenseDuration) {
		this.licenseDuration = licenseDuration;
	}

	public void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}

	public String getSolutionName() {
		return solutionName;
	}
	
	public void setAccountMail(String accountMail) {
		this.accountMail = accountMail;
	}
	
	public String getAccountMail() {
		return accountMail;
	}

	public boolean isAccountMailAvailable() {
		return isAccountMailAvailable;
	}

	public void setAccountMailAvailable(boolean isAccountMailAvailable) {
		this.isAccountMailAvailable = isAccountMailAvailable;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public boolean isUnlicensed() {
		return isUnlicensed;
	}

	public void setUnlicensed(boolean isUnlicensed) {
		this.isUnlicensed = isUnlicensed;
	}

	public String getUrlToConfigureSubscriptionDetails() {
		return urlToConfigureSubscriptionDetails;
	}

	public void setUrlToConfigureSubscriptionDetails(String urlToConfigureSubscriptionDetails) {
		this.urlToConfigureSubscriptionDetails = urlToConfigureSubscriptionDetails;
	}

	/**
	 * This writes the same field as setTermsPath, so whichever of the two is called last wins.
	 */
	public void setTerms(String termsPath) {
		this.termsPath = termsPath;
		
	}

	/**
	 * Stored as given; the value is not checked to be a path or a URL.
	 */
	public void setPrivacyPolicy(String privacyPolicy) {
		this.privacyPolicy = privacyPolicy;
		
	}

	public void setLegalNotice(String legalNotice) {
		this.legalNotice = legalNotice;
	}

	/**
	 * This returns whatever setTerms or setTermsPath stored last.
	 */
	public String getTermsPath() {
		return termsPath;
	}

	public void setTermsPath(String termsPath) {
		this.termsPath = termsPath;
	}

	public String getPrivacyPolicy() {
		return privacyPolicy;
	}

	public String getLegalNotice() {
		return legalNotice;
	}
	
	/**
	 * The misspelled name is part of the accessor names, so renaming it changes the bean property
	 * name as well.
	 */
	public void setLicsenseDurationText(String licsenseDurationText) {
		this.licsenseDurationText = licsenseDurationText;
	}
	
	public String getLicsenseDurationText() {
		return licsenseDurationText;
	}

	public boolean isLicenseRequestConfirmed() {
		return isLicenseRequestConfirmed;
	}

	public void setLicenseRequestConfirmed(boolean isLicenseRequestConfirmed) {
		this.isLicenseRequestConfirmed = isLicenseRequestConfirmed;
	}

	public String getIssuedBy() {
		return issuedBy;
	}
	
	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}
}
