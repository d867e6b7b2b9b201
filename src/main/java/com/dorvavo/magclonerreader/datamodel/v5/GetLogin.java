/*
 * An answer envelope: a success flag and the user's details.
 */
package com.dorvavo.magclonerreader.datamodel.v5;

import com.dorvavo.magclonerreader.datamodel.UserDetails;

public class GetLogin {
	public boolean success;
	public UserDetails value;
}
