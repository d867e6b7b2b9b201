package com.dorvavo.magclonerreader.datamodel.custombuild;

import java.util.ArrayList;

/**
 * One page of the reader's pager: its custom pages scroll vertically.
 */
public class CustomScrollPage {
	public boolean IsJump;
	/**
	 * The list starts empty, and getCustomPages returns the live list.
	 */
	public ArrayList<CustomPage> CustomPages = new ArrayList<CustomPage>();

	public boolean getIsJump() { return IsJump; }

	public ArrayList<CustomPage> getCustomPages() { return CustomPages; }
}
