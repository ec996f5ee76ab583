/*
 * Makes a job entry, an element of ConnectionsBgInfo's job list, Parcelable, with its four strings
 * written and read back in one fixed order.
 */
package com.ralreno.oncon.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A job in a connection's background. */
public class JobInfo implements Parcelable {

	public String company, jobtitle, time, jobdesc;

	public JobInfo() {
	}

	/**
	 * Mirrors writeToParcel's order of company, jobtitle, time and jobdesc; changing one side
	 * alone misplaces the values.
	 */
	protected JobInfo(Parcel in) {
		company = in.readString();
		jobtitle = in.readString();
		time = in.readString();
		jobdesc = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(company);
		dest.writeString(jobtitle);
		dest.writeString(time);
		dest.writeString(jobdesc);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable needs this to recreate instances and arrays.
	 */
	public static final Creator<JobInfo> CREATOR = new Creator<JobInfo>() {
		@Override
		public JobInfo createFromParcel(Parcel in) {
			return new JobInfo(in);
		}

		@Override
		public JobInfo[] newArray(int size) {
			return new JobInfo[size];
		}
	};
}
