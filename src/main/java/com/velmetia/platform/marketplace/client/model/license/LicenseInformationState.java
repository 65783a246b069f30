/*
 * Pairs a LicenseInformation with the FetchState it was obtained under, so both can be passed
 * around as one serializable model element.
 */
package com.velmetia.platform.marketplace.client.model.license;

import com.velmetia.platform.marketplace.client.model.ModelElement;

public class LicenseInformationState extends ModelElement {
	
	private static final long serialVersionUID = 1L;
	
	private LicenseInformation licenseInformation;
	private FetchState fetchState;
	
	/**
	 * Both references are stored as given, with no null check.
	 */
	public LicenseInformationState(LicenseInformation licenseInformation, FetchState fetchState) {
		this.licenseInformation = licenseInformation;
		this.fetchState = fetchState;
	}

	/**
	 * Leaves both fields null until the setters are called.
	 */
	public LicenseInformationState() {
		
	}

	public LicenseInformation getLicenseInformation() {
		return licenseInformation;
	}
	
	
	public void setLicenseInformation(LicenseInformation licenseInformation) {
		this.licenseInformation = licenseInformation;
	}
	
	public FetchState getFetchState() {
		return fetchState;
	}
	

	public void setFetchState(FetchState fetchState) {
		this.fetchState = fetchState;
	}

}
