package app.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.jalsario.ai.R;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

/**
 * Colour picker flag whose image is tinted with the picked colour.
 */
@SuppressLint("ViewConstructor")
public class TintedImageView extends FlagView {

    private final ImageView imageView;

    public TintedImageView(Context context, int layoutId) {
        super(context, layoutId);
        imageView = findViewById(R.id.imageView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onRefresh(ColorEnvelope colorEnvelope) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(colorEnvelope.getColor()));
    }

    @Override
    public void onFlipped(Boolean isFlipped) {
        // A tinted image reads the same either way up.
    }
}
