/*
 * Holds one linked payment card as delivered by the API and lets it travel between Android
 * components. Jackson fills the public fields from JSON using the short alias keys declared as
 * constants, and the getters and setters expose those fields to the rest of the app. writeToParcel
 * and the Parcel constructor are a pair that write and read the same fields in the same fixed
 * order, and CREATOR hands each parcel to that constructor.
 */
package com.valtavio.consumer.features.linkedcards.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valtavio.consumer.features.shared.models.EntityAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON keys that match no alias are skipped instead of failing deserialization, so the server can
 * add fields without breaking this model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedCard implements Parcelable {
	public static final String ALIAS_GUID = "LGUID";
	public static final String ALIAS_NETWORK_SOURCE_ID = "NSID";
	public static final String ALIAS_SPENDING_ACCOUNT_GUID = "SAGUID";
	public static final String ALIAS_NICKNAME = "NN";
	public static final String ALIAS_IDENTIFIER = "I";
	public static final String ALIAS_STATUS_ID = "SID";
	public static final String ALIAS_ENROLL_DATE = "ED";
	public static final String ALIAS_UNENROLL_DATE = "UED";
	public static final String ALIAS_MESSAGE_TYPE = "MT";
	public static final String ALIAS_ATTRIBUTES = "LCA";
	public static final String ALIAS_CARD_TYPE_ID = "CTID";
	public static final String ALIAS_AVAILABLE_BALANCE = "AB";
	public static final String ALIAS_EXTERNAL_PROXY_NUMBER = "PXYN";
	public static final String ALIAS_FIS_CLIENT_ID = "CID";
	public static final String ALIAS_IS_EXPIRED = "EXB";
	public static final String ALIAS_EXPIRATION_MONTH = "EXM";
	public static final String ALIAS_EXPIRATION_YEAR = "EXY";

	/**
	 * Named values for statusId: codes 3 to 5 cover the link flow from request to linked, and 6 to
	 * 8 mirror it for unlinking.
	 */
	public static final int STATUS_LINK_REQUEST_CREATED = 3;
	public static final int STATUS_PENDING_LINKED = 4;
	public static final int STATUS_LINKED = 5;
	public static final int STATUS_UNLINK_REQUEST_CREATED = 6;
	public static final int STATUS_PENDING_UNLINKED = 7;
	public static final int STATUS_UNLINKED = 8;

	@JsonProperty(ALIAS_GUID)
	public String guid;

	@JsonProperty(ALIAS_NETWORK_SOURCE_ID)
	public int networkSourceId;

	@JsonProperty(ALIAS_SPENDING_ACCOUNT_GUID)
	public String spendingAccountGuid;

	@JsonProperty(ALIAS_NICKNAME)
	public String nickname;

	@JsonProperty(ALIAS_IDENTIFIER)
	public String identifier;

	@JsonProperty(ALIAS_STATUS_ID)
	public int statusId;

	@JsonProperty(ALIAS_ENROLL_DATE)
	public String enrollDate;

	@JsonProperty(ALIAS_UNENROLL_DATE)
	public String unenrollDate;

	@JsonProperty(ALIAS_MESSAGE_TYPE)
	public String messageType;

	/**
	 * Starts as an empty list so the Parcel constructor can read attributes straight into it; JSON
	 * can still set it to null, which toString handles.
	 */
	@JsonProperty(ALIAS_ATTRIBUTES)
	public List<EntityAttribute> attributes = new ArrayList<>();

	@JsonProperty(ALIAS_CARD_TYPE_ID)
	public int cardTypeId;

	@JsonProperty(ALIAS_AVAILABLE_BALANCE)
	public BigDecimal availableBalance;

	@JsonProperty(ALIAS_EXTERNAL_PROXY_NUMBER)
	public String externalProxyNumber;

	@JsonProperty(ALIAS_FIS_CLIENT_ID)
	public String fisClientId;

	public boolean selected = false;

	@JsonProperty(ALIAS_IS_EXPIRED)
	public boolean isExpired;

	@JsonProperty(ALIAS_EXPIRATION_MONTH)
	public String expirationMonth;

	@JsonProperty(ALIAS_EXPIRATION_YEAR)
	public String expirationYear;

	public LinkedCard() {
	}

	/**
	 * Joins month and year with a slash, with no padding or validation, so missing fields show as
	 * text: both null gives "null/null".
	 */
	public String expirationDate() {
		return String.format("%s/%s", expirationMonth, expirationYear);
	}

	public List<EntityAttribute> getAttributes() {
		return attributes;
	}

	public BigDecimal getAvailableBalance() {
		return availableBalance;
	}

	public int getCardTypeId() {
		return cardTypeId;
	}

	public String getEnrollDate() {
		return enrollDate;
	}

	public String getExternalProxyNumber() {
		return externalProxyNumber;
	}

	public String getFisClientId() {
		return fisClientId;
	}

	public String getGuid() {
		return guid;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getMessageType() {
		return messageType;
	}

	public int getNetworkSourceId() {
		return networkSourceId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSpendingAccountGuid() {
		return spendingAccountGuid;
	}

	public int getStatusId() {
		return statusId;
	}

	public String getUnenrollDate() {
		return unenrollDate;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setCardTypeId(int cardTypeId) {
		this.cardTypeId = cardTypeId;
	}

	/**
	 * Forces the expired flag on and overwrites both expiration fields with fixed values,
	 * replacing whatever JSON or a parcel supplied.
	 */
	public void setExpiredDebug() {
		this.isExpired = true;
		this.expirationMonth = "03";
		this.expirationYear = "2020";
	}

	public void setFisClientId(String fisClientId) {
		this.fisClientId = fisClientId;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Lists fields in declaration order up to selected. An empty attribute list yields
	 * "attributes: [empty ], cardTypeId: ...", and a null list yields "attributes: [null ]
	 * cardTypeId: ...". Two items A and B yield "attributes: [A, B,  ] cardTypeId: ...", because
	 * each item is followed by a comma and the closing bracket comes after the last one.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{").append(" guid: ");
		sb.append(guid);
		sb.append(", ").append("networkSourceId: ");
		sb.append(networkSourceId);
		sb.append(", ").append("spendingAccountGuid: ");
		sb.append(spendingAccountGuid);
		sb.append(", ").append("nickname: ");
		sb.append(nickname);
		sb.append(", ").append("identifier: ");
		sb.append(identifier);
		sb.append(", ").append("statusId: ");
		sb.append(statusId);
		sb.append(", ").append("enrollDate: ");
		sb.append(enrollDate);
		sb.append(", ").append("unenrollDate: ");
		sb.append(unenrollDate);
		sb.append(", ").append("messageType: ");
		sb.append(messageType);
		sb.append(", ").append("attributes: ").append("[");
		if (attributes != null) {
			if (attributes.size() == 0) {
				sb.append("empty ").append("], ");
			}
			for (int i = 0; i < attributes.size(); i++) {
				sb.append(attributes.get(i).toString());
				sb.append(", ");
				if (i == attributes.size() - 1) {
					sb.append(" ]").append(" ");
				}
			}
		} else {
			sb.append("null ]").append(" ");
		}
		sb.append("cardTypeId: ");
		sb.append(cardTypeId);
		sb.append(", ").append("availableBalance: ");
		sb.append(availableBalance);
		sb.append(", ").append("externalProxyNumber: ");
		sb.append(externalProxyNumber);
		sb.append(", ").append("fisClientId: ");
		sb.append(fisClientId);
		sb.append(", ").append("selected: ");
		sb.append(selected);
		sb.append(" }");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.guid);
		dest.writeInt(this.networkSourceId);
		dest.writeString(this.spendingAccountGuid);
		dest.writeString(this.nickname);
		dest.writeString(this.identifier);
		dest.writeInt(this.statusId);
		dest.writeString(this.enrollDate);
		dest.writeString(this.unenrollDate);
		dest.writeString(this.messageType);
		dest.writeTypedList(this.attributes);
		dest.writeInt(this.cardTypeId);
		// BigDecimal has no Parcel method of its own, so it goes through Java serialization, which
		// also carries a null balance.
		dest.writeSerializable(this.availableBalance);
		dest.writeString(this.externalProxyNumber);
		dest.writeString(this.fisClientId);
		// Each boolean is stored as one byte, 1 for true and 0 for false, and is read back with
		// non-zero meaning true.
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeByte((byte) (isExpired ? 1 : 0));
		dest.writeString(this.expirationMonth);
		dest.writeString(this.expirationYear);
	}

	/**
	 * Rebuilds a card from a parcel made by writeToParcel, reading each value in exactly the order
	 * it was written.
	 */
	public LinkedCard(Parcel in) {
		this.selected = false;
		this.guid = in.readString();
		this.networkSourceId = in.readInt();
		this.spendingAccountGuid = in.readString();
		this.nickname = in.readString();
		this.identifier = in.readString();
		this.statusId = in.readInt();
		this.enrollDate = in.readString();
		this.unenrollDate = in.readString();
		this.messageType = in.readString();
		// Fills the list created by the field initializer, which must already exist, and rebuilds
		// each element with EntityAttribute.CREATOR.
		in.readTypedList(this.attributes, EntityAttribute.CREATOR);
		this.cardTypeId = in.readInt();
		this.availableBalance = (BigDecimal) in.readSerializable();
		this.externalProxyNumber = in.readString();
		this.fisClientId = in.readString();
		this.selected = in.readByte() != 0;
		this.isExpired = in.readByte() != 0;
		this.expirationMonth = in.readString();
		this.expirationYear = in.readString();
	}

	/**
	 * Android looks up this public static field by name to unparcel LinkedCard objects; each
	 * parcel goes to the Parcel constructor.
	 */
	public static final Parcelable.Creator<LinkedCard> CREATOR = new Parcelable.Creator<LinkedCard>() {
		@Override
		public LinkedCard createFromParcel(Parcel source) {
			return new LinkedCard(source);
		}

		@Override
		public LinkedCard[] newArray(int size) {
			return new LinkedCard[size];
		}
	};
}
