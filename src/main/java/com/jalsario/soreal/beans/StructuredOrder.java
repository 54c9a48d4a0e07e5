/*
 * Holds the fields common to all orders: id, serial, status, start and finish times, and progress.
 * isOrderDone treats Success and Failure as final. Status travels through a Parcel as a single
 * byte, and reading maps it back, falling to Pending when no value matches.
 */
package com.jalsario.soreal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.jalsario.soreal.avatar.OrderStatus;

import com.google.gson.annotations.SerializedName;

/**
 * 订单结构字段约定
 */
@Keep
public class StructuredOrder implements Parcelable {
	/**
	 * 订单ID
	 */
	@SerializedName(alternate = {"id"}, value = "orderId")
	public long orderId;
	/**
	 * 订单号
	 */
	public String orderSn;
	/**
	 * 订单状态
	 */
	public OrderStatus status = OrderStatus.Pending;
	/**
	 * 订单完成时间
	 */
	public long finishTime;
	/**
	 * 订单开始时间
	 */
	public long startTime;
	public float progress;

	/**
	 * Copies only finishTime and status. id, serial, start time and progress keep this object's
	 * values.
	 */
	public void copyFrom(StructuredOrder aiOrder) {
		this.finishTime = aiOrder.finishTime;
		this.status = aiOrder.status;
	}

	public boolean isOrderDone() {
		// Any other status, including the Pending default, counts as not done.
		return status == OrderStatus.Success || status == OrderStatus.Failure;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public StructuredOrder() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.orderId);
		dest.writeString(this.orderSn);
		// The status is written as its getValue() byte, between orderSn and finishTime, so the
		// reader must take the byte in that same place.
		dest.writeByte(this.status.getValue());
		dest.writeLong(this.finishTime);
		dest.writeLong(this.startTime);
		dest.writeFloat(this.progress);
	}

	protected StructuredOrder(Parcel in) {
		this.orderId = in.readLong();
		this.orderSn = in.readString();
		// readByte is taken before the longs and float to keep the written order. The enum match
		// is done afterwards.
		int tempStatus = in.readByte();
		this.finishTime = in.readLong();
		this.startTime = in.readLong();
		this.progress = in.readFloat();
		// Pending is set first so that an unknown byte, such as one from a status value the enum
		// lacks, leaves the order Pending.
		this.status = OrderStatus.Pending;
		OrderStatus[] values = OrderStatus.values();
		for (OrderStatus value : values) {
			if (value.getValue() == tempStatus) {
				this.status = value;
				break;
			}
		}
	}

	public static final Creator<StructuredOrder> CREATOR = new Creator<StructuredOrder>() {
		@Override
		public StructuredOrder createFromParcel(Parcel source) {
			return new StructuredOrder(source);
		}

		@Override
		public StructuredOrder[] newArray(int size) {
			return new StructuredOrder[size];
		}
	};
}
