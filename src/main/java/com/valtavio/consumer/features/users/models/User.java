/*
 * Holds a user's profile and account data, read from and written to JSON and passed between
 * Android components as a Parcelable. Fields annotated with @JsonProperty bind to the short
 * upper-case keys; roles binds under "AR" through its annotated getter and setter. Public fields,
 * getters and setters all reach the same state. The Parcel constructor and writeToParcel must
 * visit the fields in the same order, and toString hides the password and the SSN digits.
 */
package com.valtavio.consumer.features.users.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable
{
	/**
	 * Names of the JSON keys; the annotated fields below use the short forms, such as "UG" for
	 * guid and "FN" for first name.
	 */
	public static final String ALIAS_ACCOUNT_GUID = "AGID";
	public static final String ALIAS_ADDRESS_LINE_1 = "A1";
	public static final String ALIAS_ADDRESS_LINE_2 = "A2";
	public static final String ALIAS_CARD_TYPE = "CT";
	public static final String ALIAS_CITY = "city";
	public static final String ALIAS_CITY_OLD = "C";
	public static final String ALIAS_DATE_OF_BIRTH = "DOB";
	public static final String ALIAS_DOB_YEAR = "BY";
	public static final String ALIAS_ELIGIBILITY_GUID = "EGUID";
	public static final String ALIAS_EMAIL = "email";
	public static final String ALIAS_EMAIL_OLD = "E";
	public static final String ALIAS_FIRST_NAME = "first_name";
	public static final String ALIAS_FIRST_NAME_OLD = "FN";
	public static final String ALIAS_GUID = "user_guid";
	public static final String ALIAS_GUID_OLD = "UG";
	public static final String ALIAS_INVITE_CODE = "IC";
	public static final String ALIAS_LAST_NAME = "last_name";
	public static final String ALIAS_LAST_NAME_OLD = "LN";
	public static final String ALIAS_OPT_IN_WITH_PARTNER = "OIWP";
	public static final String ALIAS_PASSWORD = "PD";
	public static final String ALIAS_PHONE_NUMBER = "phone";
	public static final String ALIAS_PHONE_NUMBER_OLD = "PH";
	public static final String ALIAS_PHOTO_FILE_NAME = "logo";
	public static final String ALIAS_PHOTO_FILE_NAME_OLD = "PU";
	public static final String ALIAS_RECEIVE_SMS = "SMS";
	public static final String ALIAS_ROLES = "AR";
	public static final String ALIAS_SEPARATE_FIN_CREATION_STEPS = "SFCS";
	public static final String ALIAS_SSN_LAST_4 = "SSN4";
	public static final String ALIAS_STATE = "S";
	public static final String ALIAS_STATE_ABBREVIATION = "state";
	public static final String ALIAS_STATE_ABBREVIATION_OLD = "SA";
	public static final String ALIAS_STATE_ID = "STID";
	public static final String ALIAS_UNSUBSCRIBE_FROM_EMAILS = "U";
	public static final String ALIAS_ZIP_CODE = "zip";
	public static final String ALIAS_ZIP_CODE_OLD = "Z";

	public static final String ENTITY_TYPE_CODE = "u";
	public static final int ENTITY_TYPE_ID = 5;
	
	/**
	 * Android uses this to rebuild User objects and arrays from a Parcel through the Parcel
	 * constructor.
	 */
	public static final Creator<User> CREATOR = new Creator<User>()
	{
		@Override
		public User createFromParcel(Parcel parcel)
		{
			return new User(parcel);
		}

		@Override
		public User[] newArray(int size)
		{
			return new User[size];
		}
	};
	
	@JsonProperty(ALIAS_GUID_OLD)
	public String guid;

	@JsonProperty(ALIAS_FIRST_NAME_OLD)
	public String firstName;

	@JsonProperty(ALIAS_LAST_NAME_OLD)
	public String lastName;

	@JsonProperty(ALIAS_EMAIL_OLD)
	public String email;

	/**
	 * The password is written to JSON under "PD" and into parcels as is; only toString hides it.
	 */
	@JsonProperty(ALIAS_PASSWORD)
	public String password;

	@JsonProperty(ALIAS_ADDRESS_LINE_1)
	public String addressLine1;

	@JsonProperty(ALIAS_ADDRESS_LINE_2)
	public String addressLine2;

	@JsonProperty(ALIAS_CITY_OLD)
	public String city;

	@JsonProperty(ALIAS_STATE_ID)
	public int stateId;

	@JsonProperty(ALIAS_STATE)
	public String state;

	@JsonProperty(ALIAS_STATE_ABBREVIATION_OLD)
	public String stateAbbreviation;

	@JsonProperty(ALIAS_ZIP_CODE_OLD)
	public String zipCode;

	@JsonProperty(ALIAS_PHONE_NUMBER_OLD)
	public String phoneNumber;

	@JsonProperty(ALIAS_PHOTO_FILE_NAME_OLD)
	public String photoFileName;

	@JsonProperty(ALIAS_SSN_LAST_4)
	public String ssnLast4;

	/**
	 * This string under "DOB" is separate from the integer dobYear, dobMonth and dobDay fields,
	 * and nothing in this class keeps the two in step.
	 */
	@JsonProperty(ALIAS_DATE_OF_BIRTH)
	public String dateOfBirth;

	@JsonProperty(ALIAS_UNSUBSCRIBE_FROM_EMAILS)
	public boolean unsubscribeFromEmails;

	@JsonProperty(ALIAS_ACCOUNT_GUID)
	public String accountGuid;

	@JsonProperty(ALIAS_INVITE_CODE)
	public String inviteCode;

	/**
	 * There is no field annotation here; Jackson binds the list as "AR" through getRoles and
	 * setRoles. Because the list starts out empty rather than null, the Parcel constructor can
	 * fill it directly.
	 */
	public List<Role> roles = new ArrayList<>();

	/**
	 * Only the year has a short key. With Jackson's default visibility, dobMonth and dobDay appear
	 * under their field names, and getFullName adds a "fullName" key on output.
	 */
	@JsonProperty(ALIAS_DOB_YEAR)
	public int dobYear;

	public int dobMonth;

	public int dobDay;

	@JsonProperty(ALIAS_CARD_TYPE)
	public int cardType;

	@JsonProperty(ALIAS_RECEIVE_SMS)
	public boolean receiveSms;

	@JsonProperty(ALIAS_OPT_IN_WITH_PARTNER)
	public boolean optInWithPartner;

	@JsonProperty(ALIAS_ELIGIBILITY_GUID)
	public String eligibilityGuid;

	public User()
	{
	}

	/**
	 * Reads must follow writeToParcel field by field. Booleans arrive as bytes, where any nonzero
	 * value means true, and the date parts are read month, day, year, which differs from the order
	 * the fields are declared.
	 */
	public User(Parcel parcel)
	{
		guid = parcel.readString();
		firstName = parcel.readString();
		lastName = parcel.readString();
		email = parcel.readString();
		password = parcel.readString();
		addressLine1 = parcel.readString();
		addressLine2 = parcel.readString();
		city = parcel.readString();
		stateId = parcel.readInt();
		state = parcel.readString();
		stateAbbreviation = parcel.readString();
		zipCode = parcel.readString();
		phoneNumber = parcel.readString();
		photoFileName = parcel.readString();
		ssnLast4 = parcel.readString();
		dateOfBirth = parcel.readString();
		unsubscribeFromEmails = parcel.readByte() != 0;
		accountGuid = parcel.readString();
		inviteCode = parcel.readString();
		// The field initializer has already created the list before this body runs, so
		// readTypedList has a non-null list to fill with Role objects from Role.CREATOR.
		parcel.readTypedList(roles, Role.CREATOR);
		dobMonth = parcel.readInt();
		dobDay = parcel.readInt();
		dobYear = parcel.readInt();
		cardType = parcel.readInt();
		receiveSms = parcel.readByte() != 0;
		optInWithPartner = parcel.readByte() != 0;
		eligibilityGuid = parcel.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getAccountGuid()
	{
		return accountGuid;
	}

	public String getAddressLine1()
	{
		return addressLine1;
	}

	public String getAddressLine2()
	{
		return addressLine2;
	}

	public int getCardType()
	{
		return cardType;
	}

	public String getCity()
	{
		return city;
	}

	public String getDateOfBirth()
	{
		return dateOfBirth;
	}

	public int getDobDay()
	{
		return dobDay;
	}

	public int getDobMonth()
	{
		return dobMonth;
	}

	public int getDobYear()
	{
		return dobYear;
	}

	public String getEligibilityGuid()
	{
		return eligibilityGuid;
	}

	public String getEmail()
	{
		return email;
	}

	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * Joins the two names with one space; a null part prints as "null", so "Jo" with no last name
	 * gives "Jo null".
	 */
	public String getFullName()
	{
		return firstName + " " + lastName;
	}

	public String getGuid()
	{
		return guid;
	}

	public String getInviteCode()
	{
		return inviteCode;
	}

	public String getLastName()
	{
		return lastName;
	}

	public boolean getOptInWithPartner()
	{
		return optInWithPartner;
	}

	public String getPassword()
	{
		return password;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public String getPhotoFileName()
	{
		return photoFileName;
	}

	@JsonGetter(ALIAS_ROLES)
	public List<Role> getRoles()
	{
		return roles;
	}

	public String getSsnLast4()
	{
		return ssnLast4;
	}

	public String getState()
	{
		return state;
	}

	public String getStateAbbreviation()
	{
		return stateAbbreviation;
	}

	public int getStateId()
	{
		return stateId;
	}

	public String getZipCode()
	{
		return zipCode;
	}

	public boolean receiveSms()
	{
		return receiveSms;
	}

	public void setAddressLine1(String addressLine1)
	{
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2)
	{
		this.addressLine2 = addressLine2;
	}

	public void setCardType(int cardType)
	{
		this.cardType = cardType;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setDobDay(int dobDay)
	{
		this.dobDay = dobDay;
	}

	public void setDobMonth(int dobMonth)
	{
		this.dobMonth = dobMonth;
	}

	public void setDobYear(int dobYear)
	{
		this.dobYear = dobYear;
	}

	public void setEligibilityGuid(String eligibilityGuid)
	{
		this.eligibilityGuid = eligibilityGuid;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public void setInviteCode(String inviteCode)
	{
		this.inviteCode = inviteCode;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setOptInWithPartner(boolean optInWithPartner)
	{
		this.optInWithPartner = optInWithPartner;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public void setPhotoFileName(String photoFileName)
	{
		this.photoFileName = photoFileName;
	}

	public void setReceiveSms(boolean receiveSms)
	{
		this.receiveSms = receiveSms;
	}

	/**
	 * Jackson uses this overload for "AR". It stores the given list reference itself, so a JSON
	 * null makes roles null.
	 */
	@JsonSetter(ALIAS_ROLES)
	public void setRoles(List<Role> roles)
	{
		this.roles = roles;
	}

	/**
	 * Appends to the current roles and does not replace them. Each string is parsed with
	 * Integer.valueOf, so {"1", "2"} adds Role(1) and Role(2). Ids already present are added
	 * again, and a non-numeric or null entry throws NumberFormatException after the earlier
	 * entries have been added. A null set changes nothing, and a null list is first replaced with
	 * an empty one.
	 */
	public void setRoles(Set<String> values)
	{
		if (values != null)
		{
			if (roles == null)
			{
				roles = new ArrayList<>();
			}

			for (String entry : values)
			{
				roles.add(new Role(Integer.valueOf(entry)));
			}
		}
	}

	public void setSsnLast4(String ssn)
	{
		this.ssnLast4 = ssn;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public void setStateAbbreviation(String stateAbbreviation)
	{
		this.stateAbbreviation = stateAbbreviation;
	}

	public void setStateId(int stateId)
	{
		this.stateId = stateId;
	}

	public void setUnsubscribeFromEmails(boolean unsubscribeFromEmails)
	{
		this.unsubscribeFromEmails = unsubscribeFromEmails;
	}

	public void setZipCode(String zipCode)
	{
		this.zipCode = zipCode;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("{ ");
		builder.append("guid: "); builder.append(guid); builder.append(", ");
		builder.append("firstName: "); builder.append(firstName); builder.append(", ");
		builder.append("lastName: "); builder.append(lastName); builder.append(", ");
		builder.append("email: "); builder.append(email); builder.append(", ");
		// The password and ssnLast4 print as "***" when set and as "null" when not, so log output
		// does not show their values.
		builder.append("password: "); builder.append(password == null ? "null" : "***"); builder.append(", ");
		builder.append("addressLine1: "); builder.append(addressLine1); builder.append(", ");
		builder.append("addressLine2: "); builder.append(addressLine2); builder.append(", ");
		builder.append("city: "); builder.append(city); builder.append(", ");
		builder.append("stateId: "); builder.append(stateId); builder.append(", ");
		builder.append("state: "); builder.append(state); builder.append(", ");
		builder.append("stateAbbreviation: "); builder.append(stateAbbreviation); builder.append(", ");
		builder.append("zipCode: "); builder.append(zipCode); builder.append(", ");
		builder.append("phoneNumber: "); builder.append(phoneNumber); builder.append(", ");
		builder.append("photoFileName: "); builder.append(photoFileName); builder.append(", ");
		builder.append("ssnLast4: "); builder.append(ssnLast4 == null ? "null" : "***"); builder.append(", ");
		builder.append("dateOfBirth: "); builder.append(dateOfBirth); builder.append(", ");
		builder.append("unsubscribeFromEmails: "); builder.append(unsubscribeFromEmails); builder.append(", ");
		builder.append("accountGuid: "); builder.append(accountGuid); builder.append(", ");
		builder.append("inviteCode: "); builder.append(inviteCode); builder.append(", ");
		// Two roles give "roles: [{ ... }, { ... },  ], ", no roles give "roles: [empty ], " and a
		// null list gives "roles: [null ], ".
		builder.append("roles: [");
		if (roles != null)
		{
			if (roles.size() == 0) { builder.append("empty ], "); }
			for (int i = 0; i < roles.size(); i++)
			{
				builder.append(roles.get(i).toString()); builder.append(", ");
				if (i == roles.size() - 1)
				{
					builder.append(" ], ");
				}
			}
		}
		else
		{
			builder.append("null ], ");
		}
		builder.append("dobMonth: "); builder.append(dobMonth); builder.append(", ");
		builder.append("dobDay: "); builder.append(dobDay); builder.append(", ");
		builder.append("dobYear: "); builder.append(dobYear); builder.append(", ");
		builder.append("cardType: "); builder.append(cardType); builder.append(", ");
		builder.append("receiveSms: "); builder.append(receiveSms); builder.append(", ");
		builder.append("optInWithPartner: "); builder.append(optInWithPartner); builder.append(", ");
		builder.append("eligibilityGuid: "); builder.append(eligibilityGuid); builder.append(" ");
		builder.append("}");
		return builder.toString();
	}

	/**
	 * This has no "get" or "is" prefix, so Jackson does not treat it as a getter; the field's own
	 * "U" annotation drives the JSON.
	 */
	public boolean unsubscribeFromEmails()
	{
		return unsubscribeFromEmails;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them, with booleans as the bytes
	 * 1 or 0. Each role is written by its own writeToParcel through writeTypedList.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(guid);
		parcel.writeString(firstName);
		parcel.writeString(lastName);
		parcel.writeString(email);
		parcel.writeString(password);
		parcel.writeString(addressLine1);
		parcel.writeString(addressLine2);
		parcel.writeString(city);
		parcel.writeInt(stateId);
		parcel.writeString(state);
		parcel.writeString(stateAbbreviation);
		parcel.writeString(zipCode);
		parcel.writeString(phoneNumber);
		parcel.writeString(photoFileName);
		parcel.writeString(ssnLast4);
		parcel.writeString(dateOfBirth);
		parcel.writeByte((byte) (unsubscribeFromEmails ? 1 : 0));
		parcel.writeString(accountGuid);
		parcel.writeString(inviteCode);
		parcel.writeTypedList(roles);
		parcel.writeInt(dobMonth);
		parcel.writeInt(dobDay);
		parcel.writeInt(dobYear);
		parcel.writeInt(cardType);
		parcel.writeByte((byte) (receiveSms ? 1 : 0));
		parcel.writeByte((byte) (optInWithPartner ? 1 : 0));
		parcel.writeString(eligibilityGuid);
	}
}
