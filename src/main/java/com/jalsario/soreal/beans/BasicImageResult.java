/*
 * Carries a thumbnail and a large image as two strings and parcels them in that order. Subclasses
 * append their own fields after these two.
 */
package com.jalsario.soreal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 通用图片结构
 * <p>{@link #thumb} 一般清晰度</p>
 * <p>{@link #bigImage} 高清</p>
 *
 * @see HDImageResult
 */
@Keep
public class BasicImageResult implements Parcelable {
	public String thumb;
	public String bigImage;

	public BasicImageResult() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.thumb);
		dest.writeString(this.bigImage);
	}

	/**
	 * Reads the two strings in the order writeToParcel writes them, so adding a field means
	 * changing both places.
	 */
	protected BasicImageResult(Parcel in) {
		this.thumb = in.readString();
		this.bigImage = in.readString();
	}

	public static final Creator<BasicImageResult> CREATOR = new Creator<BasicImageResult>() {
		@Override
		public BasicImageResult createFromParcel(Parcel source) {
			return new BasicImageResult(source);
		}

		@Override
		public BasicImageResult[] newArray(int size) {
			return new BasicImageResult[size];
		}
	};
}
