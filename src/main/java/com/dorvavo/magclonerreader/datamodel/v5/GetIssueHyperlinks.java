/*
 * An answer envelope: a success flag and a list of pickers.
 */
package com.dorvavo.magclonerreader.datamodel.v5;

import com.dorvavo.magclonerreader.datamodel.Picker;

import java.util.ArrayList;

public class GetIssueHyperlinks {
	public boolean success;
	public ArrayList<Picker> value;
}
