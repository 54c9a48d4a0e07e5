/*
 * Holds an age code and an ethnicity code, with -1 meaning unset, and parcels them as two ints. It
 * can copy from another profile and decides whether its values should be committed when compared
 * with one.
 */
package com.jalsario.soreal.avatar

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class UserProfile(
    var age: Int = -1,
    var ethnicity: Int = -1
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(p: Parcel, i: Int) {
        p.writeInt(age)
        p.writeInt(ethnicity)
    }

    companion object CREATOR : Parcelable.Creator<UserProfile> {
        override fun createFromParcel(parcel: Parcel): UserProfile {
            return UserProfile(
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserProfile?> {
            return arrayOfNulls(size)
        }
    }

    fun cloneFrom(profile: UserProfile?) {
        if (profile == null) {
            return
        }
        age = profile.age
        ethnicity = profile.ethnicity
    }

    /**
     * Any negative value counts as invalid, not just -1.
     */
    fun isValidate(): Boolean = age >= 0 && ethnicity >= 0

    /**
     * With no profile, both fields must be set. With a profile, an unset field gives false;
     * otherwise the result is true only if a value differs, so 25/2 against 25/3 gives true.
     */
    fun shouldCommitToServer(profile: UserProfile?): Boolean {
        return when {
            profile == null -> {
                age != -1 && ethnicity != -1
            }
            age == -1 || ethnicity == -1 -> false
            age != profile.age || ethnicity != profile.ethnicity -> true
            else -> false
        }
    }
}
