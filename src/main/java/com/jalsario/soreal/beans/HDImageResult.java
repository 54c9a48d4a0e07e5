/*
 * Adds a token and an hd string to the basic image. It parcels them after the base thumb and
 * bigImage fields.
 */
package com.jalsario.soreal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 带有原图token的图片结构
 *
 * @see BasicImageResult
 */
@Keep
public class HDImageResult extends BasicImageResult {
	/**
	 * 获取原图的token
	 */
	public String token;
	/**
	 * 原图地址
	 */
	public String hd;

	public HDImageResult() {
	}

	public HDImageResult(Parcel in) {
		// The base fields must be read first, because writeToParcel writes the base fields before
		// token and hd.
		super(in);
		this.token = in.readString();
		this.hd = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.token);
		dest.writeString(this.hd);
	}

	public static final Creator<HDImageResult> CREATOR = new Creator<HDImageResult>() {
		@Override
		public HDImageResult createFromParcel(Parcel source) {
			return new HDImageResult(source);
		}

		@Override
		public HDImageResult[] newArray(int size) {
			return new HDImageResult[size];
		}
	};
}
