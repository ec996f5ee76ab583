/*
 * Describes one photo by its URI and creation time in milliseconds, plus a date string and
 * selected and uploaded flags for screens that list photos. compareTo orders items newest first.
 * Only the URI and the date travel through a Parcel, so writeToParcel and the Parcel constructor
 * must keep the same order. After unparceling, dateStr is null and both flags are false.
 */
package com.privania.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相片对象
 * 
 */
public class PhotoItem implements Parcelable, Comparable<PhotoItem>{

	/***
	 * 相片路径地址
	 */
	private String imageUri;
	/**
	 * 创建日期毫秒
	 */
	private long date;
	/**
	 * 创建时间字符串
	 */
	private String dateStr;
	
	/**
	 * 是否选中
	 */
	private boolean checked;
	/**
	 * 是否上传
	 */
	private boolean uploaded;
	
	public PhotoItem(String imageUri, long date) {
		super();
		this.imageUri = imageUri;
		this.date = date;
		// Only uploaded is set here; checked and dateStr keep their Java defaults of false and
		// null.
		this.uploaded = false ;
	}


	@Override
	public int compareTo(PhotoItem another) {
		// A null argument returns 1, so this item orders after it.
		if (another == null)
			return 1;
		// Newer dates sort first: another at 5000 ms and this at 2000 ms gives a positive result.
		// Only identical dates count as equal.
		return Long.compare(another.getDate(), this.date);
	}


	public long getDate() {
		return date;
	}

	public String getDateStr() {
		return dateStr;
	}

	public String getImageUri() {
		return imageUri;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	public void setDate(long date) {
		this.date = date;
	}


	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}


	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, string then long, must match the reads in the Parcel constructor.
		dest.writeString(imageUri);
		dest.writeLong(date);
	}
	

	public static final Parcelable.Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
		
		@Override
		public PhotoItem[] newArray(int size) {
			return new PhotoItem[size];
		}
		@Override
		public PhotoItem createFromParcel(Parcel source) {
			return new PhotoItem(source);
		}
	};
	
	/**
	 * Reads in the order writeToParcel wrote. The fields that are not parceled keep their
	 * defaults.
	 */
	public PhotoItem(Parcel parcel){
		imageUri = parcel.readString();
		date = parcel.readLong();
	}
}
