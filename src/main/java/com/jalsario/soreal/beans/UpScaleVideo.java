/*
 * An order whose result is a single video bean. Copying and parcelling add that bean after the
 * base order fields.
 */
package com.jalsario.soreal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.jalsario.soreal.avatar.VideoPlayBean;

@Keep
public class UpScaleVideo extends StructuredOrder {
    public VideoPlayBean result;

    protected UpScaleVideo(Parcel in) {
        super(in);
        // The bean is read after the base fields, mirroring writeToParcel, which calls super
        // first.
        this.result = in.readParcelable(VideoPlayBean.class.getClassLoader());
    }

    public static final Creator<UpScaleVideo> CREATOR = new Creator<UpScaleVideo>() {
        @Override
        public UpScaleVideo createFromParcel(Parcel source) {
            return new UpScaleVideo(source);
        }

        @Override
        public UpScaleVideo[] newArray(int size) {
            return new UpScaleVideo[size];
        }
    };

	@Override
    public void copyFrom(StructuredOrder aiOrder) {
        // The result is replaced only when the source is an UpScaleVideo. Otherwise only the base
        // status and finish time change.
        super.copyFrom(aiOrder);
        if (aiOrder instanceof UpScaleVideo) {
            this.result = ((UpScaleVideo) aiOrder).result;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.result, flags);
    }
}
