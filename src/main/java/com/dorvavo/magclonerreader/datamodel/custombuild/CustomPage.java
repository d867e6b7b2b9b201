package com.dorvavo.magclonerreader.datamodel.custombuild;

import com.dorvavo.magclonerreader.datamodel.Picker;

import java.util.ArrayList;

/**
 * One page image (custom/PageNumber) and its pickers.
 */
public class CustomPage {
	public int PageNumber;
	public ArrayList<Picker> Pickers = new ArrayList<Picker>();

	/**
	 * This returns the live list of all the page's pickers, not a copy.
	 */
	public ArrayList<Picker> getPicker() { return Pickers; }
}
