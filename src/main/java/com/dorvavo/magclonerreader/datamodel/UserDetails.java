package com.dorvavo.magclonerreader.datamodel;

/**
 * The signed-in user as the login answer gives it.
 */
public class UserDetails {
	public String UserGuid;
	public String Email;
	public boolean IsAnonymous;

	public boolean isAnonymous() {
		return IsAnonymous;
	}

	public boolean hasValidUserGuid() {
		// Both null and empty count as having no guid.
		return UserGuid != null && UserGuid.length() > 0;
	}
}
