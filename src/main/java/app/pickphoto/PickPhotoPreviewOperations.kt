/*
 * Turns a photo URI the user picked into the next screen for one of several AI features. Each
 * action function opens a loading dialog if a module dependency exists, decodes the image and
 * checks it, and then passes keys in a Bundle to the next fragment. On failure, a confirm dialog
 * is shown only when the caller enabled reuse. With reuse enabled, success also finishes the
 * current activity. convertToBitmapForFaceDetect is the shared decoding step; uploadImage later
 * uploads the file whose path actionAsTimeMachine saved under "keyAiImagePath".
 */
package app.pickphoto

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.avatar.AvatarCreateIntro3Fragment
import app.avatar.TemplateSelectFragment
import app.face.detectFace
import app.face.saveToPath
import app.ui.BaseFragment
import app.ui.getLimitSizeBitmap
import app.ui.makeEvenWidthBitmap
import app.ui.uploadBitmap
import app.ui.uploadFiles
import com.jalsario.soreal.AiFeature
import com.jalsario.soreal.createFragmentIntent
import com.jalsario.soreal.getModuleDependency
import com.jalsario.soreal.startFragmentWithBundle
import com.jalsario.soreal.tools.showFragmentConfirmDialog
import aigc.SourceChoiceFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//region 校验photoIntent的合法性
fun isSupportedPickIntent(pickPhotoIntent: AiFeature): Boolean =
    pickPhotoIntent == AiFeature.AiFashion || pickPhotoIntent == AiFeature.InstantAiBackground
//endregion

//region AiFashion操作区域
fun actionAsAvatar(fragment: BaseFragment,uri:Uri, bundle: Bundle?,isReuseEnable:Boolean=false) {
    val bundle=bundle?:return
    fragment.lifecycleScope.launch {
        // The dialog is null when getModuleDependency returns null, so every dismiss below is
        // null-safe.
        val loadingDialog = getModuleDependency()?.createDialog(fragment.requireContext())?.apply { show() }
        val (rotateSign,bitmap)= detectFace(fragment.requireContext(), uri)
        if (bitmap == null) {
            if (isReuseEnable) {
                showFragmentConfirmDialog(fragment)
            }
            loadingDialog?.dismiss()
            return@launch
        }
        // A null token skips navigation, but the activity is still finished below when
        // isReuseEnable is true.
        uploadBitmap(bitmap)?.let {//upload图片到服务器回调token
            bundle.putString("imageToken", it)
            startFragmentWithBundle(fragment.requireContext(), AvatarCreateIntro3Fragment::class.java, bundle)
        }
        if (isReuseEnable) {
            fragment.finishActivity()
        }
        // The bitmap is recycled only when detectFace reports rotateSign; otherwise it is left as
        // returned.
        if (rotateSign) {
            bitmap.recycle()
        }
        loadingDialog?.dismiss()
    }
}

fun actionAsFashionAi(
    fragment: BaseFragment,
    uri: Uri,
    pickPhotoIntent: AiFeature,
    argument:Bundle,
    isReuseEnable:Boolean=false
) {
    fragment.lifecycleScope.launch {
        val loadingDialog = getModuleDependency()?.createDialog(fragment.requireContext())?.apply { show() }
        val (isRotated, bitmap) = convertToBitmapForFaceDetect(fragment.requireContext(), uri)
        if (bitmap != null) {
            // path is null when there is no dependency, when the feature is neither AiFashion nor
            // InstantAiBackground (the same pair isSupportedPickIntent accepts), or when
            // processing returns null.
            val path=getModuleDependency()?.let {
                val theBitmap = when(pickPhotoIntent) {
                    AiFeature.AiFashion -> it.enhanceImage(bitmap)
                    AiFeature.InstantAiBackground->it.removeBackground(bitmap)
                    else->null
                } //需要处理的图片 裁切后的图片
                theBitmap?.run { saveToPath(this, isRotated) }

            }
            val sourcePath=saveToPath(bitmap)//原始图片
            // Either save failing counts as failure. When the decoded bitmap itself is null,
            // nothing is shown even with reuse enabled.
            if (path==null || sourcePath==null) {
                //处理失败
                if (isReuseEnable) {
                    showFragmentConfirmDialog(fragment)
                }
            }else{
                argument.putString("fashionAiMaskImage", path)
                argument.putString("fashionAiSourceImage", sourcePath)
                fragment.goToFragment(AvatarCreateIntro3Fragment::class.java, argument)
                if (isReuseEnable) {
                    fragment.finishActivity()
                }
            }
        }
        loadingDialog?.dismiss()
    }
}
//endregion

//region 封面区域

suspend fun uploadImage(bundle: Bundle?):String?{
    // Returns null for a null bundle, a missing "keyAiImagePath", or any exception thrown by the
    // upload.
    bundle?:return null
    return try{
        uploadFiles(arrayOf(File(bundle.getString("keyAiImagePath")?:return null)))
    }catch (e:Exception){
        e.printStackTrace()
        null
    }
}

fun actionAsTimeMachine(fragment: BaseFragment,uri:Uri, bundle: Bundle?,isReuseEnable:Boolean=false) {
    val bundle=bundle?:return
    fragment.lifecycleScope.launch {
        val loadingDialog = getModuleDependency()?.createDialog(fragment.requireContext())?.apply { show() }
        try{
            // Decoding runs on the IO dispatcher with a width cap of 2048 instead of the default
            // 4000.
            val (isRotated,bitmap)=withContext(Dispatchers.IO){
                convertToBitmapForFaceDetect(fragment.requireContext(), uri,2048)
            }
            if (bitmap == null) {
                if (isReuseEnable) {
                    showFragmentConfirmDialog(fragment)
                }
                loadingDialog?.dismiss()
                return@launch
            }
            // -1 stands in when the dependency is missing. Any count of 0 or more passes, so a
            // count of 0 still navigates with age 0, while -1 silently navigates nowhere.
            val ageTimeMachineIsSupport=getModuleDependency()?.let { it.countFaces(bitmap) }?:-1
            if (ageTimeMachineIsSupport>-1) {
                bundle.putInt("age", ageTimeMachineIsSupport)
                //检测到可支持的照片后 跳转到相关页面
                bundle.putString("keyAiImagePath", saveToPath(bitmap,isRotated))
                startFragmentWithBundle(fragment.requireContext(), TemplateSelectFragment::class.java, bundle)
            }
        }catch (e:Exception){
            e.printStackTrace()
            if (isReuseEnable) {
                showFragmentConfirmDialog(fragment)
            }
        }
        // Reached after success, after an unsupported count, and after a caught exception.
        loadingDialog?.dismiss()
    }
}
//endregion

//For UpscaleImage2

suspend fun actionAsUpscaleImage(fragment: BaseFragment, uri: Uri, isReuse:Boolean){
    val loadingDialog = getModuleDependency()?.createDialog(fragment.requireContext())?.apply { show() }
    // The bitmap is decoded only to prove the URI is readable; the URI itself, not the bitmap, is
    // passed to the next screen.
    var bitmap=getLimitSizeBitmap(fragment.requireContext(),uri)
    loadingDialog?.dismiss()
    if (bitmap==null) {
        return
    }
    val context = fragment.requireContext()
    context.startActivity(createFragmentIntent(context, SourceChoiceFragment::class.java, Bundle().apply {
        putParcelable("keyImageMediaStoreId", uri)
        putInt("pickPhotoAction", AiFeature.UpscaleImage2.code)
    }))
    // The new screen is started before this activity is finished.
    if (isReuse) {
        fragment.finishActivity()
    }
}

//工具方法区域

suspend fun convertToBitmapForFaceDetect(context: Context, imageUri: Uri,maxWidth:Int=4000):Pair<Boolean,Bitmap?>{
    val bitmap=getLimitSizeBitmap(context,imageUri,maxWidth)
    val evenBitmap=bitmap.makeEvenWidthBitmap()
    // The first element uses reference comparison. It is true only when makeEvenWidthBitmap
    // returned a different object, and callers pass it on as isRotated or rotateSign.
    return Pair(bitmap !== evenBitmap, evenBitmap)
}
