/*
 * Holds one campaign flag, canInvite, which is read from the JSON key "CI" and stored in a Parcel
 * as a single byte. The Parcel constructor and writeToParcel agree on that one byte, and CREATOR
 * connects them for Android.
 */
package com.valtavio.consumer.features.users.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCampaignSettings implements Parcelable
{
	public static final String ALIAS_CAN_INVITE = "CI";

	public static final Creator<UserCampaignSettings> CREATOR = new Creator<UserCampaignSettings>()
	{
		@Override
		public UserCampaignSettings createFromParcel(Parcel parcel)
		{
			return new UserCampaignSettings(parcel);
		}

		@Override
		public UserCampaignSettings[] newArray(int size)
		{
			return new UserCampaignSettings[size];
		}
	};

	@JsonProperty(ALIAS_CAN_INVITE)
	public boolean canInvite;

	public UserCampaignSettings()
	{
		super();
	}

	public UserCampaignSettings(Parcel parcel)
	{
		// Any nonzero byte reads as true, which matches writeToParcel writing 1 for true and 0 for
		// false.
		canInvite = parcel.readByte() != 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public boolean canInvite()
	{
		return canInvite;
	}

	@Override
	public String toString()
	{
		// Gives, for example, "{ canInvite: true }".
		return "{ canInvite: " + canInvite + " }";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeByte((byte) (canInvite ? 1 : 0));
	}
}
