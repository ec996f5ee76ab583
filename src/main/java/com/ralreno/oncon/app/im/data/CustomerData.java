/*
 * A parcelable record for one customer: id, names, company, mobile number and a selection flag.
 * Android rebuilds it from a Parcel through CREATOR, which calls the protected constructor.
 */
package com.ralreno.oncon.app.im.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerData implements Parcelable {
    public int customerId;
    public String customerName;
    public String managerName;
    public String companyName;
    public String mobilenum;
    /**
     * Selection state is false for a new record and travels in the parcel as a single byte.
     */
    public boolean select = false;

    public CustomerData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order, and the parcel constructor reads them back in the same
        // order, so changing one side alone shifts every later value.
        dest.writeString(this.customerName);
        dest.writeInt(this.customerId);
        dest.writeString(this.managerName);
        dest.writeString(this.companyName);
        dest.writeString(this.mobilenum);
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
    }

    protected CustomerData(Parcel in) {
        this.customerName = in.readString();
        this.customerId = in.readInt();
        this.managerName = in.readString();
        this.companyName = in.readString();
        this.mobilenum = in.readString();
        this.select = in.readByte() != 0;
    }

    public static final Creator<CustomerData> CREATOR = new Creator<CustomerData>() {
        @Override
        public CustomerData createFromParcel(Parcel source) {
            return new CustomerData(source);
        }

        @Override
        public CustomerData[] newArray(int size) {
            return new CustomerData[size];
        }
    };
}
