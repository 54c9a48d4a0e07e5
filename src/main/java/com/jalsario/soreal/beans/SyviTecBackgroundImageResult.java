/*
 * Adds a backgroundImage string to the basic image. It parcels it after the base thumb and
 * bigImage fields.
 */
package com.jalsario.soreal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 有magic ai background 效果的图片结构
 * <p> {@link #backgroundImage} 效果对应图</p>
 */
@Keep
public class SyviTecBackgroundImageResult extends BasicImageResult {
	public String backgroundImage;

	public SyviTecBackgroundImageResult() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields go first, matching the Parcel constructor, which calls super before
		// reading backgroundImage.
		super.writeToParcel(dest, flags);
		dest.writeString(this.backgroundImage);
	}

	public SyviTecBackgroundImageResult(Parcel in) {
		// Must read the base fields before backgroundImage to follow the write order.
		super(in);
		this.backgroundImage = in.readString();
	}

	public static final Creator<SyviTecBackgroundImageResult> CREATOR = new Creator<SyviTecBackgroundImageResult>() {
		@Override
		public SyviTecBackgroundImageResult createFromParcel(Parcel source) {
			return new SyviTecBackgroundImageResult(source);
		}

		@Override
		public SyviTecBackgroundImageResult[] newArray(int size) {
			return new SyviTecBackgroundImageResult[size];
		}
	};
}
