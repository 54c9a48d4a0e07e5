/*
 * An order whose result is a list of style wrappers. copyFrom and parcelling extend the base
 * order, with the list placed after the base fields.
 */
package com.jalsario.soreal.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.jalsario.soreal.avatar.TimeMachineStyleWrapper;

import java.util.List;

@Keep
public class TimeMachine extends StructuredOrder {
    public List<TimeMachineStyleWrapper> result;

    @Override
    public void copyFrom(StructuredOrder aiOrder) {
        // The base status and finish time are always copied. The result list is taken only when
        // the source is also a TimeMachine, and it is shared, not copied.
        super.copyFrom(aiOrder);
        if (aiOrder instanceof TimeMachine) {
            this.result = ((TimeMachine) aiOrder).result;
        }
    }

    public TimeMachine() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The list follows the base fields, so the Parcel constructor reads it with the wrapper
        // CREATOR after super(in).
        dest.writeTypedList(this.result);
    }

    protected TimeMachine(Parcel in) {
        super(in);
        this.result = in.createTypedArrayList(TimeMachineStyleWrapper.CREATOR);
    }

    public static final Creator<TimeMachine> CREATOR = new Creator<TimeMachine>() {
        @Override
        public TimeMachine createFromParcel(Parcel source) {
            return new TimeMachine(source);
        }

        @Override
        public TimeMachine[] newArray(int size) {
            return new TimeMachine[size];
        }
    };
}
