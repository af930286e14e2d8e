/*
 * Holds the status, reason and code strings carried by a server response, and parcels them in the
 * order status, reason, code. getReason picks the message to show from reason and status.
 */
package org.elroren.tcards.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.elroren.tcards.app.util.NormalUtil;

/**
 * 后台返回的状态结构体
 *
 *
 */
public class MyHeader implements Parcelable {

	public String reason;
	public String status;
	public String code;

    /**
     * Picks text in three steps: a non-blank reason is returned raw; otherwise a non-blank status
     * is returned after NormalUtil.processStr; if both are blank, the fixed network-error message
     * is used.
     */
    public String getReason() {
        return "".equals(NormalUtil.processStr(reason))
                ? "".equals(NormalUtil.processStr(status)) ? "服务器或网络异常..." : NormalUtil.processStr(status) : reason;
    }

	public MyHeader() {

	}

	public static final Parcelable.Creator<MyHeader> CREATOR = new Creator<MyHeader>() {

		@Override
		public MyHeader[] newArray(int size) {
			return new MyHeader[size];
		}

		@Override
		public MyHeader createFromParcel(Parcel source) {
			return new MyHeader(source);
		}
	};

	public static Parcelable.Creator<MyHeader> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeString(reason);
		dest.writeString(code);
	}

	private MyHeader(Parcel source) {
		status = source.readString();
		reason = source.readString();
		code = source.readString();
	}
}
