/*
 * Carries one page area's link type and URL, its hot-spot and button flags, overlay ids, gallery
 * images and an optional text-message number and body, as read from JSON. The methods only return
 * fields, except isTextMessage, which tests the number for null.
 */
package com.dorvavo.magclonerreader.datamodel;

import com.dorvavo.magclonerreader.datamodel.v5.IssueGalleryImage;

import java.util.ArrayList;

/**
 * An interactive area of a page. Coordinates are fractions of the page size.
 */
public class Picker {
	public int Id;
	public String Name;
	public int LinkTypeId;
	public String Url;
	public int PickerElementId;
	public int OverlayParentId;
	/**
	 * Starts empty, so a picker built in code can take overlay ids without a null check first.
	 */
	public ArrayList<Integer> ListOverlayItems = new ArrayList<Integer>();
	public boolean IsHotSpot;
	public boolean isHotSpotVisible;
	public boolean IsHotSpotActivator;
	public boolean IsFullScreenHotSpot;
	public boolean IsStandardButton;
	public int IssueHyperlinkShapeId;
	public ArrayList<IssueGalleryImage> ListIssueGalleryImageAppData;
	public float TopLeftX;
	public float TopLeftY;
	public float BottomRightX;
	public float BottomRightY;
	public String TextMessageNumber;
	public String TextMessageText;

	public int getLinkTypeId() {
		return LinkTypeId;
	}

	public boolean IsHotSpotActivator() {
		return IsHotSpotActivator;
	}

	public boolean IsFullScreenHotSpot() {
		return IsFullScreenHotSpot;
	}

	public boolean isStandardButton() {
		return IsStandardButton;
	}

	/**
	 * Any non-null number counts, whatever the message text holds.
	 */
	public boolean isTextMessage() {
		return TextMessageNumber != null;
	}

	public String getTextMessageNumber() {
		return TextMessageNumber;
	}

	public String getTextMessageText() {
		return TextMessageText;
	}
}
