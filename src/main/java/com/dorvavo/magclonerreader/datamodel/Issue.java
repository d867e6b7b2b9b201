/*
 * Holds one issue's fields as Gson reads them, with plain getters. Parcelling writes the whole
 * object as one JSON string and rebuilds it from that string. The inherited country and base URL
 * fields go with it, so a field added here crosses a parcel with no further code.
 */
package com.dorvavo.magclonerreader.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * One issue of a title as the server lists it. Parcelled as its JSON text.
 */
public class Issue extends BaseIssueTitle implements Parcelable {
	public int Id;
	public int TitleId;
	public String Name;
	public String TitleName;
	public String TitleGuid;
	public String Url;
	public String MidCoverUrl;
	public int NumberOfPages;
	public boolean HasEPub;
	public boolean IsCustom;
	public boolean IsCustomOnly;
	public boolean IsOwned;
	public String AndroidInAppPurchaseString;

	public int getId() { return Id; }

	public int getTitleId() { return TitleId; }

	public String getName() { return Name; }

	public String getTitleName() { return TitleName; }

	public String getTitleGuid() { return TitleGuid; }

	public String getUrl() { return Url; }

	public String getMidCoverUrl() { return MidCoverUrl; }

	public int getNumberOfPages() { return NumberOfPages; }

	public boolean getHasEPub() { return HasEPub; }

	public boolean isCustom() { return IsCustom; }

	public boolean isCustomOnly() { return IsCustomOnly; }

	public boolean isOwned() { return IsOwned; }

	public String getAndroidInAppPurchaseString() { return AndroidInAppPurchaseString; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags are ignored and a fresh Gson is made on each call; the JSON string is the only
		// value written, so createFromParcel reads it back as the parcel's next string.
		dest.writeString(new Gson().toJson(this));
	}

	public static final Parcelable.Creator<Issue> CREATOR = new Parcelable.Creator<Issue>() {
		public Issue createFromParcel(Parcel in) {
			// The JSON keys must still match these field names; a field missing from the text
			// keeps its Java default.
			return new Gson().fromJson(in.readString(), Issue.class);
		}

		public Issue[] newArray(int size) {
			return new Issue[size];
		}
	};
}
