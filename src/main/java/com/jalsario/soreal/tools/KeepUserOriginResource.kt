/*
 * Holds the user's save choices for three features plus an "always keep" choice, where null means
 * the user never chose. It stores itself in MmkvStore as a Parcelable and derives three answers:
 * whether to show the entrance, whether to show the feedback dialog, and whether the original file
 * may be deleted. showEntrance and showFeedBackDialog have side effects: the first may launch
 * updateKeepResourceStatus, and the second reads and writes a flag in MmkvStore. The parcel layout
 * written here must match the order CREATOR reads.
 */
package com.jalsario.soreal.tools

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.ui.ShareHelper
import app.ui.updateKeepResourceStatus
import app.ui3.MmkvStore
import com.jalsario.soreal.getGlobalScope
import com.jalsario.soreal.keepUserOriginResource
import kotlinx.coroutines.launch

@Keep
class KeepUserOriginResource(
    var userImageAuthority: Boolean? = null,
    val userAIFashionAuthority: Boolean? = null,
    val userInstantAIBackgroundAuthority: Boolean? = null,
    /** 用户是否勾选‘始终保存’ */
    var userOriginImageAuthority: Boolean? = null,
) : Parcelable {

    /**
     * Before storing this object under key saveUserOriginResource, a ticked always-keep choice
     * also triggers a putString call on the refuseAndReAsk key.
     */
    fun save() {
        if (userOriginImageAuthority == true) {
            MmkvStore.putString("SaveUserOriginResource", "refuseAndReAskKeyKeepUserOriginResource")
        }
        MmkvStore.putParcelable(
            NAME = "SaveUserOriginResource",
            KEY = "saveUserOriginResource",
            T = this
        )
    }

    /** 是否弹保存原图（设置和一键生成）入口 */
    fun showEntrance(): Boolean {
        // 当勾选‘始终保存’时，弹入口
        if (userOriginImageAuthority != null) return true

        // Only the choices the user has set take part; for example (true, null, false) gives
        // [true, false].
        val args = listOfNotNull(userImageAuthority, userAIFashionAuthority, userInstantAIBackgroundAuthority)

        // 没有点击过保存,不弹入口
        if (args.isEmpty()) return false

        // True when every set choice equals the first: [true, true] gives true, while [true,
        // false] gives false.
        val condition = args.all { it == args[0] }

        if (condition) {
            // The coroutine runs on the global scope, so this method returns before the status
            // update finishes.
            getGlobalScope().launch {
                updateKeepResourceStatus(args[0])
            }
        }

        return condition // 勾选权限一致时弹
    }

    /** 是否弹保存原图‘保存原图反馈’弹窗 */
    fun showFeedBackDialog(): Boolean {
        val condition: Boolean // 是否弹‘保存原图反馈’弹窗

        // A set always-keep choice decides on its own; only when it is null do the three feature
        // choices matter.
        if (userOriginImageAuthority != null) {
            // 当不勾选‘始终保存’时
            if (userOriginImageAuthority != true) {
                // When always keep was declined, the answer comes from the stored flag, which
                // defaults to false; the mixed-choice branch below sets it to true.
                condition = MmkvStore.getBoolean("SaveUserOriginResource", "refuseAndReAskKeyKeepUserOriginResource", false)
                MmkvStore.putString("SaveUserOriginResource", "refuseAndReAskKeyKeepUserOriginResource")
            } else {
                condition = false
            }
        } else {// 用户未勾选或取消过始终保存
            // 用户都没勾选过保存
            if (userImageAuthority == null && userAIFashionAuthority == null && userInstantAIBackgroundAuthority == null) {
                condition = true
            } else {
                val args = listOfNotNull(userImageAuthority, userAIFashionAuthority, userInstantAIBackgroundAuthority)
                // 存在勾选按钮《不同》时可以弹
                condition = !(args.all { it == args[0] })
                // Mixed choices such as [true, false] show the dialog and store the flag that the
                // declined branch above reads.
                if (condition) {
                    MmkvStore.putBoolean("SaveUserOriginResource", "refuseAndReAskKeyKeepUserOriginResource", true)
                }
            }
        }

        return condition
    }

    /** 能否删除原图文件 */
    fun deleteOriginal():Boolean {
        if (userOriginImageAuthority != null) {
            return if (userOriginImageAuthority == false) true
            // 当勾选‘始终保存’时，不可以删除原图文件
            else false
        } else {
            // 用户未勾选或取消过始终保存
            if (userImageAuthority == null && userAIFashionAuthority == null && userInstantAIBackgroundAuthority == null) return true

            val args = listOfNotNull(userImageAuthority, userAIFashionAuthority, userInstantAIBackgroundAuthority)

            // 勾选的都一致且未保存时可删
            val condition = args.all { it == args[0] }

            // Consistent choices allow deletion only when they are all false: [false, false] gives
            // true, [true, true] gives false, and mixed choices give false.
            return if (condition) {
                !args[0]
            } else false
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Each field is written as a presence int (0 for null, 1 otherwise), followed by 1 or 0 for
     * its value only when present.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The property is a var, so it is copied to a local to let the compiler smart-cast it to
        // Boolean.
        val userImageAuthority = this.userImageAuthority
        if (userImageAuthority == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (userImageAuthority) 1 else 0)
        }
        if (userAIFashionAuthority == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (userAIFashionAuthority) 1 else 0)
        }
        if (userInstantAIBackgroundAuthority == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (userInstantAIBackgroundAuthority) 1 else 0)
        }
        val userOriginImageAuthority = this.userOriginImageAuthority
        if (userOriginImageAuthority == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (userOriginImageAuthority) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<KeepUserOriginResource> {
            override fun createFromParcel(parcel: Parcel): KeepUserOriginResource {
                // The named arguments are evaluated in the order written, and each reads the
                // presence int before reading a value int only when that int is non-zero, matching
                // writeToParcel.
                return KeepUserOriginResource(
                    userImageAuthority = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    userAIFashionAuthority = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    userInstantAIBackgroundAuthority = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    userOriginImageAuthority = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                )
            }
            override fun newArray(size: Int): Array<KeepUserOriginResource?> = arrayOfNulls(size)
        }
    }
}

/** Whether the user ticked "always keep" for the original pictures (MediaSaver asks before saving). */
fun ShareHelper.keepOriginal(): Boolean = keepUserOriginResource?.userOriginImageAuthority == true
