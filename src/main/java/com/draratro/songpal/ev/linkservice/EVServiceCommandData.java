/*
 * Carries a payload byte array and its size as a Parcelable. The parcel holds the size as an int
 * followed by the array, and readToParcel reads them back in that order.
 */
package com.draratro.songpal.ev.linkservice;

import android.os.Parcel;
import android.os.Parcelable;

public class EVServiceCommandData implements Parcelable
{
    byte[] mPayloadData = null;
    int mPayloadSize=0;

    public EVServiceCommandData() {
        mPayloadData = null;
        mPayloadSize = 0;
    }

    /**
     * Copies the first payloadSize bytes into a new array, so later changes to the caller's array
     * don't reach it. A payload shorter than payloadSize throws ArrayIndexOutOfBoundsException.
     */
    public void writeCommandData(byte[] payload, int payloadSize)
    {
        mPayloadSize = payloadSize;
        mPayloadData = new byte[mPayloadSize];

        for(int i=0;i<payloadSize;i++){
            mPayloadData[i]=payload[i];
        }
    }

    public byte[] getPayload()
    {
        return mPayloadData;
    }

    public int getPayloadSize()
    {
        return mPayloadSize;
    }


    private EVServiceCommandData(Parcel in) {
        readToParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mPayloadSize);
        // A null payload is written as an empty array, so a default object round-trips with size
        // 0.
        parcel.writeByteArray(mPayloadData != null ? mPayloadData : new byte[0]);
    }

    public void readToParcel(Parcel parcel) {
        mPayloadSize = parcel.readInt();
        // Rejects a size larger than the bytes left before allocating, so a size of 1000 with 20
        // bytes left throws.
        if (mPayloadSize < 0 || mPayloadSize > parcel.dataAvail()) {
            throw new IllegalArgumentException("Invalid payload size: " + mPayloadSize);
        }
        mPayloadData = new byte[mPayloadSize];
        parcel.readByteArray(mPayloadData);
    }

    public static final Parcelable.Creator<EVServiceCommandData> CREATOR = new Parcelable.Creator<EVServiceCommandData>() {

        @Override
        public EVServiceCommandData createFromParcel(Parcel in) {
            return new EVServiceCommandData(in);
        }

        @Override
        public EVServiceCommandData[] newArray(int size) {
            return new EVServiceCommandData[size];
        }
    };
}
