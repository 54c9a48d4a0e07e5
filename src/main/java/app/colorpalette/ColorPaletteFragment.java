/*
 * Shows a colour-picking panel for one makeup template. The user picks a colour either on a
 * ColorPickerView or from a photo, by going through the gallery and then ImageColorPickerActivity.
 * Each choice is previewed by drawing the template mask in that colour and is posted as a
 * TypedPayload of type -128 to the activity-scoped TemplateViewModel, where the host can read it.
 * onViewCreated reads the arguments set by newInstance and binds every view field, so the click,
 * colour and result handlers depend on it having run first. The save button stores the preview
 * colour in the palette database on a TaskExecutor task. The hide button posts type -127 and
 * removes this fragment.
 */
package app.colorpalette;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import toast.ToastUtils;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.main.bean.ColorPalette;
import com.jalsario.ai.photo.feature.main.colorboard.ImageColorPickerActivity;
import com.jalsario.ai.photo.gallery.visual.GalleryActivity;
import com.jalsario.ai.photo.widgets.ColorPickerView;
import com.jalsario.ai.photo.widgets.MaskImageView;

import app.makeup.TypedPayload;

import app.config.EditDatabaseHolder;
import app.config.TemplateModel;
import app.config.TemplateViewModel;
import app.state.ImageFormat;

import executor.TaskExecutor;

public class ColorPaletteFragment extends Fragment
        implements ColorPickerView.OnColorChangedListener, View.OnClickListener {

    /**
     * Shared with the host activity. Every colour change and the hide event go out through its
     * liveData.
     */
    private TemplateViewModel colorViewModel;
    private ColorPickerView colorPicker;
    /**
     * Starts as the argument value and is overwritten by onColorChanged. The image-picker result
     * path does not update it. It is sent to ImageColorPickerActivity as that picker's starting
     * colour.
     */
    private int defaultColor;
    private String templateKey;
    /**
     * Used only when templateKey is "Lipstick", where it is passed on to ColorPaletteFragment2.
     */
    private String subFeatureCode;
    private AppCompatTextView saveButton;
    private MaskImageView palettePreview;

    /**
     * The four argument keys written here are the exact keys that onViewCreated reads back.
     */
    public static ColorPaletteFragment newInstance(
            int defaultColor, String key, String subKey, boolean moving) {
        ColorPaletteFragment fragment = new ColorPaletteFragment();
        Bundle args = new Bundle();
        args.putInt("defaultColor", defaultColor);
        args.putString("templateKey", key);
        args.putString("subFeatureCode", subKey);
        args.putBoolean("movingCallback", moving);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the database insert. It is called only through TaskExecutor, not on the click handler's
     * thread.
     */
    private static void savePalette(ColorPalette palette) {
        EditDatabaseHolder.getInstance()
                .database.colorPaletteDao()
                .insert(palette);
    }

    /**
     * Acts only on type -128 payloads, whose value holds an int colour; any other type is ignored.
     * It syncs the picker and the preview, then forwards the same payload object to the
     * activity-scoped model.
     */
    private void onColorEvent(TypedPayload event) {
        if (event.type == -128) {
            int color = (int) event.value;
            colorPicker.setColor(color);
            updatePreviewColor(color, templateKey);
            colorViewModel.liveData.setValue(event);
        }
    }

    /**
     * Draws the template mask in the given colour. EMPTY_COLOR disables save and greys its text;
     * any other colour enables save with white text.
     */
    private void updatePreviewColor(int color, String templateName) {
        TemplateModel.applyColorMask(
                requireContext(), palettePreview, templateName, color);

        if (color != ImageFormat.EMPTY_COLOR) {
            saveButton.setEnabled(true);
            int textColor = ContextCompat.getColor(requireContext(), R.color.white);
            saveButton.setTextColor(textColor);
        } else {
            saveButton.setEnabled(false);
            int textColor = ContextCompat.getColor(requireContext(), R.color.color_e8);
            saveButton.setTextColor(textColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 8 is the gallery opened from the picker icon. The chosen image goes on to the
        // color picker, which is started with request 9.
        if (8 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            String imagePath = data.getStringExtra("extra_file_name");
            Intent picker = new Intent(requireContext(), ImageColorPickerActivity.class);
            picker.putExtra("modelName", templateKey);
            picker.putExtra("imagePath", imagePath);
            picker.putExtra("defaultColor", defaultColor);
            startActivityForResult(picker, 9);
        } else if (9 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            // If the extra is missing the value falls back to EMPTY_COLOR, which leaves the save
            // button disabled.
            int selectedColor = data.getIntExtra("selectColor", ImageFormat.EMPTY_COLOR);
            colorPicker.setColor(selectedColor);
            updatePreviewColor(selectedColor, templateKey);
            // Wrapped with the same -128 type that onColorChanged uses, so observers treat picker
            // and photo colours alike.
            colorViewModel.liveData.setValue(
                    new TypedPayload((byte) -128, selectedColor));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_color_palette_dialog, container, false);
    }

    @Override
    public void onColorChanged(int color) {
        // Remembered so that a later photo pick opens the image picker on this colour.
        defaultColor = color;
        colorViewModel.liveData.setValue(
                new TypedPayload((byte) -128, color));
        updatePreviewColor(color, templateKey);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so it is the same instance the host observes. It is separate
        // from the fragment-scoped model created below.
        colorViewModel =
                new ViewModelProvider(requireActivity()).get(TemplateViewModel.class);
        defaultColor = requireArguments().getInt("defaultColor");
        templateKey = requireArguments().getString("templateKey");
        subFeatureCode = requireArguments().getString("subFeatureCode");
        // Defaults to false when the argument is absent. Passed straight to the picker through
        // setMovingCallback.
        boolean movingCallback =
                requireArguments().getBoolean("movingCallback", false);

        saveButton = view.findViewById(R.id.edit_btn_color_palette_save);
        saveButton.setOnClickListener(this);
        view.findViewById(R.id.edit_img_image_color_picker)
                .setOnClickListener(this);
        colorPicker = view.findViewById(R.id.custom_color_palette);
        colorPicker.setOnColorChangedListener(this);
        colorPicker.setColor(defaultColor);
        colorPicker.setMovingCallback(movingCallback);
        palettePreview = view.findViewById(R.id.edit_palette_image);
        // Pads the preview bitmap by two density-independent pixels, converted to pixels.
        palettePreview.setBitmapPadding((int) DensityUtils.dp2px(2));
        view.findViewById(R.id.btn_custom_color_hide)
                .setOnClickListener(this);
        view.findViewById(R.id.edit_palette_image)
                .setOnClickListener(this);
        // Sets the first preview and the save-button state from the argument colour. It must come
        // after saveButton and palettePreview are bound, or it would hit null fields.
        updatePreviewColor(defaultColor, templateKey);

        // events posted to this fragment's own view model are handled and passed on to the activity's
        TemplateViewModel vm =
                new ViewModelProvider(this).get(TemplateViewModel.class);
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        // onColorEvent posts to the activity-scoped model, not this one, so forwarding does not
        // trigger this observer again.
        vm.liveData.observe(
                getViewLifecycleOwner(),
                payload -> onColorEvent(payload));

        // Keeps touches on the colour-board area from falling through to the views behind the
        // panel.
        view.findViewById(R.id.fl_color_board_parent)
                .setOnTouchListener((v, event) -> consumeTouch(v, event));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_custom_color_hide:
                // Type -127 carries the template key instead of a colour. It is posted before the
                // removal, so observers get it while this fragment is still attached.
                colorViewModel.liveData.setValue(
                        new TypedPayload((byte) -127, templateKey));
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this)
                        .commit();
                break;

            case R.id.edit_btn_color_palette_save:
                ColorPalette savedPalette = new ColorPalette();
                // Saves the preview's current fore colour rather than defaultColor.
                savedPalette.color = palettePreview.getForeColor();
                savedPalette.templateKey = templateKey;
                // The toast is shown straight away, before the background insert has finished.
                TaskExecutor.getInstance().execute(() -> savePalette(savedPalette));
                ToastUtils.showToast(R.string.edit_color_save_done);
                break;

            case R.id.edit_palette_image:
                int previewColor = palettePreview.getForeColor();
                // Only the Lipstick template passes its sub-feature code on; every other template
                // passes null.
                String featureKey =
                        templateKey.equals("Lipstick") ? subFeatureCode : null;
                ColorPaletteFragment2 paletteFragment =
                        ColorPaletteFragment2.newInstance(
                                templateKey, featureKey, previewColor);
                // Added through the child fragment manager, so it sits inside this fragment's
                // palette_edit_container and goes away when this fragment is removed.
                getChildFragmentManager()
                        .beginTransaction()
                        .add(
                                R.id.palette_edit_container,
                                paletteFragment,
                                "editPaletteFragment")
                        .commit();
                break;

            case R.id.edit_img_image_color_picker:
                Intent gallery = new Intent(requireContext(), GalleryActivity.class);
                gallery.putExtra("extra_from_where", 5);
                // Request code 8 sends the chosen image into the first branch of onActivityResult.
                startActivityForResult(gallery, 8);
                break;

            default:
                break;
        }
    }

    // swallows touches so they do not reach the views underneath
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}
