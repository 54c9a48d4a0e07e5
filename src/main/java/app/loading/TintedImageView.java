package app.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.jalsario.ai.R;

import app.res2.ThemeStyle;
import themed.ThemedItemView;

/**
 * Themed item view whose image is tinted from the applied style.
 */
@SuppressLint("ViewConstructor")
public class TintedImageView extends ThemedItemView {

    private final ImageView imageView;

    public TintedImageView(Context context, int layoutId) {
        super(context, layoutId);
        imageView = findViewById(R.id.imageView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void applyStyle(ThemeStyle style) {
        // The value from getStyleId() is used directly as the tint colour int.
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(style.getStyleId()));
    }
}
