/*
 * Lets a connection travel inside an Intent or Bundle as a Parcelable. writeToParcel flattens the
 * sixteen string fields in declaration order, and CREATOR rebuilds an instance through the Parcel
 * constructor, which reads them back in that same order.
 */
package com.ralreno.oncon.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A person in the user's connections, as the server lists it; relationship "1" or "2" is the degree, the flags are "1" for yes. */
public class ConnectionsInfo implements Parcelable {

	public String rmid, relationship, intermobile, image, name, workinfo, smessage, sfriend, isoncon, bmobile, email, wechat, qq, sdp, dp, friends;

	public ConnectionsInfo() {
	}

	/**
	 * Reads the fields in exactly writeToParcel's order. Adding, removing or reordering a field on
	 * only one side shifts every later value into the wrong field.
	 */
	protected ConnectionsInfo(Parcel in) {
		rmid = in.readString();
		relationship = in.readString();
		intermobile = in.readString();
		image = in.readString();
		name = in.readString();
		workinfo = in.readString();
		smessage = in.readString();
		sfriend = in.readString();
		isoncon = in.readString();
		bmobile = in.readString();
		email = in.readString();
		wechat = in.readString();
		qq = in.readString();
		sdp = in.readString();
		dp = in.readString();
		friends = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rmid);
		dest.writeString(relationship);
		dest.writeString(intermobile);
		dest.writeString(image);
		dest.writeString(name);
		dest.writeString(workinfo);
		dest.writeString(smessage);
		dest.writeString(sfriend);
		dest.writeString(isoncon);
		dest.writeString(bmobile);
		dest.writeString(email);
		dest.writeString(wechat);
		dest.writeString(qq);
		dest.writeString(sdp);
		dest.writeString(dp);
		dest.writeString(friends);
	}

	/**
	 * Zero, since no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this public static field by name to unmarshal the class, so without it a
	 * parcelled ConnectionsInfo cannot be read back.
	 */
	public static final Creator<ConnectionsInfo> CREATOR = new Creator<ConnectionsInfo>() {
		@Override
		public ConnectionsInfo createFromParcel(Parcel in) {
			return new ConnectionsInfo(in);
		}

		@Override
		public ConnectionsInfo[] newArray(int size) {
			return new ConnectionsInfo[size];
		}
	};
}
