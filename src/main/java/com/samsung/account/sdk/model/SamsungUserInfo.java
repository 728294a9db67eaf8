/*
 * Holds five string fields describing a signed-in user, filled by the constructor and each
 * readable and replaceable through a getter and setter pair. Values are stored exactly as passed,
 * with no checks or formatting, so null or empty strings reach callers unchanged.
 */
package com.samsung.account.sdk.model;

/**
 * 
 * Model to get a User details upon Login (SSO id, guid, email, country and date of birth).
 * 
 */


public class SamsungUserInfo {

	protected static final String TAG = SamsungUserInfo.class.getSimpleName();


	private String mSsoId = null;
	private String mGuid = null;
	private String mEmail = null;
	private String mCountry = null;
	private String mBirthdate = null;

	/**
	 * All five parameters are strings, so swapping two, such as email and country, still compiles
	 * but stores each value in the wrong field.
	 */
	public SamsungUserInfo(String SSOid, String guid, String email,
			String country, String birthday) {
		super();
		this.mSsoId = SSOid;
		this.mGuid = guid;
		this.mEmail = email;
		this.mCountry = country;
		this.mBirthdate = birthday;
	}

	public String getSsoId() {
		return mSsoId;
	}

	public void setSsoId(String ssoId) {
		this.mSsoId = ssoId;
	}

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		this.mGuid = guid;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public String getBirthdate() {
		return mBirthdate;
	}

	public void setBirthdate(String birthdate) {
		this.mBirthdate = birthdate;
	}



}
