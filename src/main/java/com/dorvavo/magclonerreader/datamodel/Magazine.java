/*
 * Holds a title's id, name, GUID and subscription entries as Gson reads them. Parcelling goes
 * through one JSON string, so the subscription list and the inherited fields travel with it.
 */
package com.dorvavo.magclonerreader.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A title. Parcelled as its JSON text.
 */
public class Magazine extends BaseIssueTitle implements Parcelable {
	public int TitleId;
	public String Name;
	public String TitleGuid;
	public ArrayList<GetSubscriptions.GetSubscriptionsValue> ListActiveSubscriptionInfoAppData;

	public String getName() { return Name; }

	public String getTitleGuid() { return TitleGuid; }

	/**
	 * Returns the held list itself, not a copy; it is null when the JSON had no such list.
	 */
	public ArrayList<GetSubscriptions.GetSubscriptionsValue> getListActiveSubscriptionInfoAppData() {
		return ListActiveSubscriptionInfoAppData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(new Gson().toJson(this));
	}

	public static final Parcelable.Creator<Magazine> CREATOR = new Parcelable.Creator<Magazine>() {
		public Magazine createFromParcel(Parcel in) {
			return new Gson().fromJson(in.readString(), Magazine.class);
		}

		public Magazine[] newArray(int size) {
			return new Magazine[size];
		}
	};
}
