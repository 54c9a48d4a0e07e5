/*
 * Groups a list of image results under one avatar style, with an optional like value and a mask
 * image string. It parcels style, list, like flag and mask in that fixed order. A presence byte
 * lets a null like survive the round trip.
 */
package com.jalsario.soreal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.jalsario.soreal.avatar.AvatarStyle;

import java.util.List;

@Keep
public class StyledImageResult<T extends BasicImageResult> implements Parcelable {
	/**
	 * 生成任务的类型
	 */
	public AvatarStyle style;
	/**
	 * 生成的图片结果
	 */
	public List<T> images;
	/**
	 * 可为null
	 */
	public Integer like;

	/**
	 * 对应Ai background效果的Mask result
	 */
	public String maskImage;

	protected StyledImageResult(Parcel in) {
		this.style = in.readParcelable(AvatarStyle.class.getClassLoader());
		// The cast is unchecked. Each element comes back as the class that writeList recorded, so
		// subclasses of BasicImageResult keep their own type.
		this.images = (List<T>) in.readArrayList(BasicImageResult.class.getClassLoader());
		// A 0 byte means like was null, and any other value means an int follows.
		if (in.readByte() == 0) {
			this.like = null;
		} else {
			this.like = in.readInt();
		}
		this.maskImage = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.style, flags);
		// writeList stores each element through writeValue, which records the element's class
		// along with its data.
		dest.writeList(this.images);
		if (this.like == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.like);
		}
		dest.writeString(this.maskImage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Creator is raw, so the generic image type is not known when unparcelling.
	 */
	public static final Creator<StyledImageResult> CREATOR = new Creator<StyledImageResult>() {
		@Override
		public StyledImageResult createFromParcel(Parcel source) {
			return new StyledImageResult(source);
		}

		@Override
		public StyledImageResult[] newArray(int size) {
			return new StyledImageResult[size];
		}
	};
}
