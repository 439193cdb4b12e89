/*
 * Parcelable holder for an execution id, a response code string, a response command byte and raw
 * parameter bytes, so a result can be passed between processes; writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.evretec.aidl.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class TransferResult implements Parcelable {
    /**
     * These defaults stay until a setter runs, so an unfilled result shows executeId -9999 and an
     * empty respCode.
     */
    private int executeId = -9999;
    private String respCode = "";
    private byte[] params = null;
    private byte respCmd;

    public TransferResult() {
    }

    public int getExecuteId() {
        return executeId;
    }

    public void setExecuteId(int executeId) {
        this.executeId = executeId;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public byte getRespCmd() {
        return respCmd;
    }

    public void setRespCmd(byte respCmd) {
        this.respCmd = respCmd;
    }

    @Override
    public String toString() {
        return "TransferResult [execute_id=" + executeId + ", respCode=" + respCode
                + ", respCmd=" + respCmd + ", params=" + Arrays.toString(params)
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.executeId);
        dest.writeString(this.respCode);
        // writeByteArray also records a null array, so createByteArray restores a null params as
        // null.
        dest.writeByteArray(this.params);
        dest.writeByte(this.respCmd);
    }

    protected TransferResult(Parcel in) {
        // Reads int, String, byte array, then byte, exactly as writeToParcel wrote them; changing
        // one side without the other misaligns every later field.
        this.executeId = in.readInt();
        this.respCode = in.readString();
        this.params = in.createByteArray();
        this.respCmd = in.readByte();
    }

    public static final Parcelable.Creator<TransferResult> CREATOR = new Parcelable.Creator<TransferResult>() {
        @Override
        public TransferResult createFromParcel(Parcel source) {
            return new TransferResult(source);
        }

        @Override
        public TransferResult[] newArray(int size) {
            return new TransferResult[size];
        }
    };
}
