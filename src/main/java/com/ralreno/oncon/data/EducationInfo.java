/*
 * Makes a school entry, an element of ConnectionsBgInfo's education list, Parcelable. Its five
 * strings are written and read back in one fixed order, and CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package com.ralreno.oncon.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A school in a connection's background; degree indexes R.array.school_record. */
public class EducationInfo implements Parcelable {

	public String school, major, degree, edutime, edudesc;

	public EducationInfo() {
	}

	/**
	 * The read order must match writeToParcel exactly, or the values land in the wrong fields.
	 */
	protected EducationInfo(Parcel in) {
		school = in.readString();
		major = in.readString();
		degree = in.readString();
		edutime = in.readString();
		edudesc = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(school);
		dest.writeString(major);
		dest.writeString(degree);
		dest.writeString(edutime);
		dest.writeString(edudesc);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<EducationInfo> CREATOR = new Creator<EducationInfo>() {
		@Override
		public EducationInfo createFromParcel(Parcel in) {
			return new EducationInfo(in);
		}

		@Override
		public EducationInfo[] newArray(int size) {
			return new EducationInfo[size];
		}
	};
}
