/*
 * Builds the app's shape drawables, state lists and placeholder images, and reads or loads images
 * from content URIs. Most shapes go through createGradientDrawable, either with an inline block or
 * a style object's configure function. The state-list builders pair two such drawables, or tinted
 * resource copies, under opposite enabled, selected or checked states. createPlaceholderBitmap
 * draws placeholder images onto a canvas, and createJpegStream encodes them as JPEG. The image
 * helpers open the URI through the content resolver and read only bounds or EXIF data first; they
 * turn exceptions into an empty, null or false result.
 */
package app.ui

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.exifinterface.media.ExifInterface
import com.SelneTix.tools.AppInitializer
import com.SelneTix.tools.DensityUtils
import com.SelneTix.tools.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.jalsario.soreal.getModuleDependency
import app.ui3.createGradientDrawable
import app.log.EventLogger
import app.res.ColorIds
import app.res.DrawableRes
import app.res.StringRes
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun createSelectedIconStateDrawable(context: Context): StateListDrawable =
    StateListDrawable().apply {
        // The non-null assertion throws if the resource cannot be loaded. The loaded instance
        // serves the selected state, while a separate white-tinted copy serves the unselected one.
        val icon = AppCompatResources.getDrawable(context, DrawableRes.selectableIcon)!!
        addState(
            intArrayOf(-android.R.attr.state_selected),
            icon.createTintedCopy(Color.WHITE)
        )
        addState(intArrayOf(android.R.attr.state_selected), icon)
    }

fun createSelectedIconAltStateDrawable(context: Context): StateListDrawable =
    StateListDrawable().apply {
        // Uses the same pairing as createSelectedIconStateDrawable, with the alternate icon
        // resource.
        val icon = AppCompatResources.getDrawable(context, DrawableRes.selectableIconAlt)!!
        addState(
            intArrayOf(-android.R.attr.state_selected),
            icon.createTintedCopy(Color.WHITE)
        )
        addState(intArrayOf(android.R.attr.state_selected), icon)
    }

fun createRoundedColorDrawable(radius: Float): GradientDrawable =
    createGradientDrawable {
        // The fill color is read from the application context each time this is called.
        colors = intArrayOf(AppInitializer.application.getColor(ColorIds.roundedFill))
        cornerRadius = radius
        cornerFlags = 0xF
    }

/**
 * Wrapping and mutating gives the drawable its own state, so the tint does not change other
 * drawables loaded from the same resource. The result is null whenever getDrawable returns null.
 */
fun createTintedDrawable(resId: Int, tintColor: Int): Drawable? =
    ContextCompat.getDrawable(AppInitializer.application, resId)
        ?.let { DrawableCompat.wrap(it).mutate() }
        ?.also { DrawableCompat.setTint(it, tintColor) }

/**
 * newDrawable builds a separate instance from the shared constant state before tinting, so the
 * receiver keeps its look. This throws if the receiver has no constant state.
 */
fun Drawable.createTintedCopy(tintColor: Int): Drawable =
    DrawableCompat.wrap(constantState!!.newDrawable()).mutate()
        .also { DrawableCompat.setTint(it, tintColor) }

/**
 * Enabled views get EnabledStyle's fill and disabled ones get DisabledStyle's.
 */
fun createEnabledDisabledDrawable(): StateListDrawable =
    StateListDrawable().apply {
        addState(
            intArrayOf(android.R.attr.state_enabled),
            createGradientDrawable(EnabledStyle::configure)
        )
        addState(
            intArrayOf(-android.R.attr.state_enabled),
            createGradientDrawable(DisabledStyle::configure)
        )
    }

fun createRoundedSolidDrawable(): GradientDrawable =
    createGradientDrawable(RoundedSolidStyle::configure)

/**
 * The enabled state shows RedGradientStyle's gradient and the disabled state shows
 * LeftRightGradientStyle's.
 */
fun createGradientToggleDrawable(): StateListDrawable =
    StateListDrawable().apply {
        addState(
            intArrayOf(android.R.attr.state_enabled),
            createGradientDrawable(RedGradientStyle::configure)
        )
        addState(
            intArrayOf(-android.R.attr.state_enabled),
            createGradientDrawable(LeftRightGradientStyle::configure)
        )
    }

/**
 * Fades from fully transparent at the top to opaque black at the bottom.
 */
fun createTopBottomGradientDrawable(radius: Float = 8f): GradientDrawable =
    createGradientDrawable {
        cornerRadius = radius
        cornerFlags = 0xC
        colors = intArrayOf(0, 0xFF000000.toInt())
        orientation = GradientDrawable.Orientation.TOP_BOTTOM
    }

/**
 * Opaque black when isLightOnDark is true, otherwise opaque white.
 */
fun createContrastDrawable(isLightOnDark: Boolean): GradientDrawable =
    createGradientDrawable {
        colors = intArrayOf(
            if (isLightOnDark) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        )
        cornerFlags = 0x3
        cornerRadius = 20f
    }

fun createCheckboxStateDrawable(
    context: Context,
    tintWhite: Boolean
): StateListDrawable =
    StateListDrawable().apply {
        val checkDrawable = if (tintWhite) {
            createTintedDrawable(DrawableRes.checkboxUnchecked, 0xFFFFFFFF.toInt())
        } else {
            AppCompatResources.getDrawable(context, DrawableRes.checkboxUnchecked)
        }
        // The unchecked state uses the checkboxUnchecked resource, tinted white through
        // createTintedDrawable only when tintWhite is true.
        addState(intArrayOf(-android.R.attr.state_checked), checkDrawable)

        // The checked state always uses the untinted checkboxChecked resource.
        val uncheckDrawable = AppCompatResources.getDrawable(context, DrawableRes.checkboxChecked)?.apply {
            setBounds(0, 0, 6, 0)
        }
        addState(intArrayOf(android.R.attr.state_checked), uncheckDrawable)
    }

fun createTintedStateDrawable(
    resId: Int,
    lightTint: Int,
    darkTint: Int
): StateListDrawable =
    StateListDrawable().apply {
        // The enabled state gets the copy tinted with darkTint and the disabled state gets the one
        // tinted with lightTint. Each is its own mutated drawable, so the two tints do not
        // interfere.
        val lightDrawable = createTintedDrawable(resId, darkTint)
        val darkDrawable = createTintedDrawable(resId, lightTint)
        addState(intArrayOf(android.R.attr.state_enabled), lightDrawable)
        addState(intArrayOf(-android.R.attr.state_enabled), darkDrawable)
    }

fun createResourceStateDrawable(
    context: Context,
    resId: Int,
    contrastingColor: Int
): StateListDrawable =
    StateListDrawable().apply {
        // The enabled state shows the resource untinted, while the disabled state shows a
        // separately mutated copy tinted with contrastingColor.
        val normalDrawable = ContextCompat.getDrawable(context, resId)
        val contrastDrawable = createTintedDrawable(resId, contrastingColor)
        addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
        addState(intArrayOf(-android.R.attr.state_enabled), contrastDrawable)
    }

/**
 * Picks an opaque dark fill when isNightMode() is true and opaque white otherwise; the color is
 * fixed when the drawable is created.
 */
fun createThemedRoundedDrawable(context: Context, radius: Float = 15f): GradientDrawable =
    createGradientDrawable {
        colors = intArrayOf(
            if (context.isNightMode()) 0xFF1C1C1E.toInt() else 0xFFFFFFFF.toInt()
        )
        cornerRadius = radius
        cornerFlags = 0xF
    }

/**
 * Like createThemedRoundedDrawable, but with a different pair of dark and light fills and a
 * smaller default radius.
 */
fun createThemedButtonDrawable(context: Context, radius: Float = 4f): GradientDrawable =
    createGradientDrawable {
        colors = intArrayOf(
            if (context.isNightMode()) 0xFF2C2C2E.toInt() else 0xFFF2F2F2.toInt()
        )
        cornerRadius = radius
        cornerFlags = 0xF
    }

fun createPlainRoundedDrawable(): GradientDrawable =
    createGradientDrawable(PlainRoundedStyle::configure)

/**
 * Draws a square placeholder: a grey background, the placeholder logo centred horizontally, and a
 * bold centred text block below it. size and iconSize are pixels, while the margins, text width
 * and text size are dp values converted through DensityUtils.
 */
fun createPlaceholderBitmap(
    context: Context,
    size: Int,
    iconSize: Int,
    iconTopMargin: Float = 101f,
    textWidth: Float = 272f,
    textSize: Float = 14f,
    textTopMargin: Float = 9f
): Bitmap {
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(0xFF9B9B9B.toInt())

    // Glide's get() blocks the calling thread until the logo is decoded, and Glide refuses it on
    // the main thread, so this function must run on a background thread.
    val iconBitmap = Glide.with(context)
        .asBitmap()
        .format(DecodeFormat.PREFER_ARGB_8888)
        .load(DrawableRes.placeholderLogo)
        .submit()
        .get()

    val iconRect = Rect()
    // Centres the icon horizontally: for size 600 and iconSize 160, left is 220 and right is 380.
    iconRect.left = (size - iconSize) shr 1
    iconRect.top = DensityUtils.dp2px(iconTopMargin).toInt()
    iconRect.right = iconRect.left + iconSize
    iconRect.bottom = iconRect.top + iconSize

    // The null source rect draws the whole logo, scaled into iconRect.
    canvas.drawBitmap(iconBitmap, null, iconRect, null)

    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = DensityUtils.dp2px(textSize)
        color = 0xFFF2F2F2.toInt()
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    val text = context.getString(
        if (getModuleDependency()?.isDebugBuild() == true) StringRes.placeholderDebugText else StringRes.placeholderText
    )

    val layoutWidth = DensityUtils.dp2px(textWidth).toInt()
    // The layout wraps the text to layoutWidth and centres each line within that width.
    val staticLayout = StaticLayout.Builder
        .obtain(text, 0, text.length, textPaint, layoutWidth)
        .setAlignment(Layout.Alignment.ALIGN_CENTER)
        .setIncludePad(true)
        .build()

    // Centres the text block horizontally and starts it textTopMargin dp below the icon. If
    // layoutWidth exceeds size, x becomes negative and the text is clipped at both edges of the
    // bitmap.
    val x = (size - layoutWidth) shr 1
    val y = iconRect.bottom + DensityUtils.dp2px(textTopMargin)

    // save and restore keep the translation limited to the text drawing.
    canvas.save()
    canvas.translate(x.toFloat(), y)
    staticLayout.draw(canvas)
    canvas.restore()

    return bitmap
}

/**
 * Returns the placeholder as an in-memory JPEG stream. When the smaller requested side is at most
 * half the screen width, it draws a fixed 165 dp bitmap with a compact layout; otherwise it draws
 * a square with sides equal to the smaller side.
 */
fun createJpegStream(context: Context, width: Int, height: Int): InputStream {
    val minSize = Math.min(width, height)
    val bitmap = if (minSize <= ScreenUtils.getScreenWidth() shr 1) {
        val size = DensityUtils.dp2pxInt(context, 165f)
        val iconSize = DensityUtils.dp2pxInt(context, 54f)
        createPlaceholderBitmap(
            context = context,
            size = size,
            iconSize = iconSize,
            iconTopMargin = 25f,
            textWidth = 139f,
            textSize = 12f,
            textTopMargin = 7f
        )
    } else {
        // The icon scales with the square at 102/375 of its side, so a minSize of 750 gives a 204
        // px icon.
        val iconSize = (minSize * 102) / 375
        createPlaceholderBitmap(
            context = context,
            size = minSize,
            iconSize = iconSize
        )
    }

    val output = ByteArrayOutputStream(8192)
    // Encodes at quality 100 and holds the whole image in memory; 8192 is only the buffer's
    // starting capacity.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
    val imageBytes = output.toByteArray()
    return ByteArrayInputStream(imageBytes)
}

/**
 * Crops one pixel column from the right when the width is odd, returning a new bitmap, so a width
 * of 101 becomes 100. Even-width bitmaps and null come back unchanged.
 */
fun Bitmap?.makeEvenWidthBitmap(): Bitmap? {
    val source = this ?: return null
    return if (source.width % 2 != 0) {
        Bitmap.createBitmap(source, 0, 0, source.width - 1, source.height, null, false)
    } else {
        source
    }
}

/**
 * Reads width and height by decoding only the bounds, without allocating pixels. The array stays
 * [0, 0] when the stream cannot be opened or an exception is caught.
 */
fun readImageSize(context: Context, uri: Uri): IntArray {
    val sizes = IntArray(2)
    try {
        context.contentResolver.openInputStream(uri)?.use { stream ->
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeStream(stream, null, options)
            sizes[0] = options.outWidth
            sizes[1] = options.outHeight
        }
    } catch (throwable: Exception) {
        throwable.printStackTrace()
    }
    return sizes
}

/**
 * Loads the image on the IO dispatcher, downscaled so that neither side exceeds maxSize. It
 * returns null when no dimensions are found, when the height-to-width ratio falls outside 0.5 to 2
 * (unless skipAspectCheck is set), or when anything throws.
 */
suspend fun getLimitSizeBitmap(
    context: Context,
    uri: Uri,
    maxSize: Int = 0xFA0,
    skipAspectCheck: Boolean = false
): Bitmap? = withContext(Dispatchers.IO) {
    var width = 0
    var height = 0
    try {
        var isPortrait: Boolean
        context.contentResolver.openInputStream(uri)?.use { stream ->
            val exif = ExifInterface(stream)
            // For a rotation of 90 or 270 degrees, the stored width and length are swapped so that
            // width and height describe the image as displayed.
            isPortrait = exif.rotationDegrees == 90 || exif.rotationDegrees == 270
            width = exif.getAttributeInt(if (isPortrait) "ImageLength" else "ImageWidth", 0)
            height = exif.getAttributeInt(if (isPortrait) "ImageWidth" else "ImageLength", 0)

            // Falls back to a bounds-only decode when EXIF lacks either dimension, applying the
            // same swap.
            if (width == 0 || height == 0) {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeStream(stream, null, options)
                val w = options.outWidth
                val h = options.outHeight
                if (isPortrait) {
                    width = h
                    height = w
                } else {
                    width = w
                    height = h
                }
            }
        }

        if (width != 0 && height != 0) {
            val ratio = height.toFloat() / width.toFloat()
            // For example, a width of 3000 and a height of 1000 gives a ratio of 0.33, which is
            // rejected unless skipAspectCheck is set.
            if (skipAspectCheck || (ratio >= 0.5f && ratio <= 2f)) {
                var request = Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .format(DecodeFormat.PREFER_ARGB_8888)

                return@withContext if (width < maxSize && height < maxSize) {
                    // Int.MIN_VALUE asks for the image at its original size
                    request.submit(Int.MIN_VALUE, Int.MIN_VALUE).get()
                } else {
                    // Scales by the smaller factor to keep the aspect ratio. For example, 8000 by
                    // 4000 with maxSize 4000 gives factors 0.5 and 1, so the request is 4000 by
                    // 2000. A side exactly equal to maxSize also takes this branch, with a factor
                    // of 1.
                    val minSide = min(maxSize.toFloat() / width, maxSize.toFloat() / height)
                    request.submit(
                        (width * minSide).toInt(),
                        (height * minSide).toInt()
                    ).get()
                }
            } else {
                // Logs on the main thread; withContext waits for this child coroutine before
                // returning null.
                launch(Dispatchers.Main) {
                    EventLogger.getInstance().log(StringRes.imageRatioUnsupported)
                }
                return@withContext null
            }
        }
        // Reached when no dimensions were found, including when the stream could not be opened.
        null
    } catch (e: Exception) {
        null
    }
}

/**
 * Builds a single solid color, not a gradient: darkColor when isDark is true, else lightColor.
 */
fun createCustomGradientDrawable(
    radius: Float,
    isDark: Boolean,
    lightColor: Int = -2500135,
    darkColor: Int = -9211021,
    cornerFlags: Int = 0xF
): GradientDrawable =
    createGradientDrawable {
        val color = if (isDark) darkColor else lightColor
        this.cornerFlags = cornerFlags
        cornerRadius = radius
        colors = intArrayOf(color)
    }

/**
 * isWhite true gives black and false gives white, both at alpha 0x9A. Only the radius is set, not
 * cornerFlags.
 */
fun createOverlayDrawable(isWhite: Boolean): GradientDrawable =
    createGradientDrawable {
        colors = intArrayOf(
            if (isWhite) 0x9A000000.toInt() else 0x9AFFFFFF.toInt()
        )
        cornerRadius = 15f
    }

/**
 * True only when a bounds-only decode reports a positive width and height. A stream that cannot be
 * opened leaves both at 0 and gives false, as does any exception.
 */
suspend fun isValidateBitmap(context: Context, uri: Uri): Boolean =
    withContext(Dispatchers.IO) {
        try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            }
            options.outWidth > 0 && options.outHeight > 0
        } catch (e: Exception) {
            false
        }
    }

/**
 * Accepts only a height-to-width ratio between 0.5 and 2 and logs the unsupported-ratio message
 * otherwise. Unlike getLimitSizeBitmap, it logs on the caller's dispatcher.
 */
suspend fun isValidateSize(contentResolver: ContentResolver, uri: Uri): Boolean {
    val options = withContext(Dispatchers.IO) {
        try {
            contentResolver.openInputStream(uri).use { stream ->
                BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }.also { opts ->
                    BitmapFactory.decodeStream(stream, null, opts)
                }
            }
        } catch (e: Exception) {
            null
        }
    } ?: return false

    // If no bounds were read and both stay 0, the ratio is NaN, both comparisons fail, and the
    // method logs and returns false.
    val ratio = options.outHeight.toFloat() / options.outWidth.toFloat()
    return if (ratio >= 0.5f && ratio <= 2f) {
        true
    } else {
        EventLogger.getInstance().log(StringRes.imageRatioUnsupported)
        false
    }
}

fun createShadowDrawable(): GradientDrawable =
    createGradientDrawable(ShadowStyle::configure)
