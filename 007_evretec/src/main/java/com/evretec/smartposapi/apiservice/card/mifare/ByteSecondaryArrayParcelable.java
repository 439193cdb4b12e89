/*
 * Carries a two-dimensional byte array across Binder. It writes a row count, then each row as a
 * length-prefixed byte array, and CREATOR rebuilds the rows in the same order.
 */
package com.evretec.smartposapi.apiservice.card.mifare;

import android.os.Parcel;
import android.os.Parcelable;

public class ByteSecondaryArrayParcelable implements Parcelable {
    private byte[][] value;
    /**
     * Row count written to the parcel. It is set from value at construction but is independent
     * afterwards, so it must not exceed value's row count when writeToParcel runs.
     */
    private int length;

    public ByteSecondaryArrayParcelable(byte[][] value) {
        this.value = value;
        this.length = null == value ? 0 : value.length;
    }

    public byte[][] getValue() {
        return value;
    }

    public void setValue(byte[][] value) {
        this.value = value;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    protected ByteSecondaryArrayParcelable(Parcel in) {
        length = in.readInt();
        // Rows start empty and are filled from the parcel in write order; a row written as null
        // comes back null from createByteArray.
        value = new byte[length][];
        for (int i = 0; i < length; i++) {
            value[i] = in.createByteArray();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.length);
        for (int j = 0; j < this.length; j++) {
            parcel.writeByteArray(value[j]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ByteSecondaryArrayParcelable> CREATOR = new Creator<ByteSecondaryArrayParcelable>() {
        @Override
        public ByteSecondaryArrayParcelable createFromParcel(Parcel in) {
            return new ByteSecondaryArrayParcelable(in);
        }

        @Override
        public ByteSecondaryArrayParcelable[] newArray(int size) {
            return new ByteSecondaryArrayParcelable[size];
        }
    };
}
