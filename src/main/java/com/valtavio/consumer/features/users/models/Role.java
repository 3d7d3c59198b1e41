/*
 * Holds a user role as an id, a parent role id and a name, read from the short JSON keys "RID",
 * "PRID" and "RN" and passed between Android components as a Parcelable. Equality and hashing look
 * only at id, so two roles with the same id and different names count as one in sets and maps. The
 * Parcel constructor reads the three fields in the same order that writeToParcel writes them.
 */
package com.valtavio.consumer.features.users.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Role implements Parcelable
{
	public static final String ALIAS_ID = "RID";
	public static final String ALIAS_NAME = "RN";
	public static final String ALIAS_PARENT_ROLE_ID = "PRID";
	
	/**
	 * Role ids a caller can compare with getId().
	 */
	public static final int CONSUMER_FINANCIAL = 2;
	public static final int CONSUMER_SOCIAL = 1;
	
    /**
     * Android uses this to rebuild Role objects and arrays from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<Role> CREATOR = new Creator<Role>()
    {
        @Override
        public Role createFromParcel(Parcel parcel)
        {
            return new Role(parcel);
        }

        @Override
        public Role[] newArray(int size)
        {
            return new Role[size];
        }
    };
	
	@JsonProperty(ALIAS_ID)
	public int id;
	
	@JsonProperty(ALIAS_PARENT_ROLE_ID)
	public int parentRoleId;
	
	@JsonProperty(ALIAS_NAME)
	public String name;
	
	public Role()
	{
	}
	
	/**
	 * Builds a role from its id alone, leaving parentRoleId at 0 and name null;
	 * User.setRoles(Set<String>) creates roles this way.
	 */
	public Role(int id)
	{
		setId(id);
	}

	/**
	 * The read order must match writeToParcel (id, parentRoleId, name); changing one side alone
	 * shifts every later read.
	 */
	public Role(Parcel parcel)
	{
		id = parcel.readInt();
		parentRoleId = parcel.readInt();
		name = parcel.readString();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) { return true; }
		if (obj == null || getClass() != obj.getClass()) { return false; }
		
		Role role = (Role) obj;
		
		// Only id decides equality, which matches hashCode returning id.
		if (id != role.id) { return false; }
		return true;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getParentRoleId()
	{
		return parentRoleId;
	}

	@Override
	public int hashCode()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("{ ");
		builder.append("id: "); builder.append(id); builder.append(", ");
		builder.append("parentRoleId: "); builder.append(parentRoleId); builder.append(", ");
		builder.append("name: "); builder.append(name); builder.append(" ");
		builder.append("}");
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(id);
		parcel.writeInt(parentRoleId);
		parcel.writeString(name);
	}
}
