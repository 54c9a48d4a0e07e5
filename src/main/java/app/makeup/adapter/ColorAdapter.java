/*
 * Shows a row of color swatches for a makeup category. Position 0 is a "none" item, position 1 a
 * color picker, and every later position one recommended color from TemplateModel, shifted by
 * these two header slots. loadCategory fills the list, and selectColor records the chosen color or
 * picker mode and rebinds every row. When they bind, holders read the shared fields selectedColor,
 * clearSelected and showNoneItem. Clicks reach a ColorSelectListener with the tapped color, or
 * null for the header slots, plus the view type.
 */
package app.makeup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.MaskImageView;

import app.config.TemplateModel;
import app.image.ImageUtils;
import app.makeup.IndexedValue;
import app.state.ColorConstants;
import badge.BadgeUtils;
import badge.BadgeView;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private ArrayList<IndexedValue> colors;
    private int selectedColor;
    private int selectedPosition = 0;
    private ColorSelectListener colorSelectListener;
    private boolean clearSelected;
    private boolean hasSelection;
    private boolean showNoneItem = true;
    private String category = "";

    public ColorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Maps a sub-category to the parent name used to look up recommended colors. For example,
     * "Matte" becomes "Lipstick" and "Dewy" becomes "Foundation", and any other name passes
     * through unchanged. The category field itself keeps the original name, which bindColorItem
     * still uses for the mask.
     */
    private String resolveCategory() {
        String data = category;
        if (category.equals("Gloss") || category.equals("Matte") || category.equals("Shimmer") || category.equals("Metallic")) {
            data = "Lipstick";
        } else if (category.equals("F_Matte") || category.equals("Cushion") || category.equals("Dewy")) {
            data = "Foundation";
        }
        return data;
    }

    private void bindColorItem(MaskImageView maskView, IndexedValue value) {
        if (null == value) {
            return;
        }
        TemplateModel.applyColorMask(context, maskView, category, value.getIndex());
        // A swatch is checked only outside picker mode, and only when its index equals the
        // selected color.
        maskView.setChecked(!clearSelected && value.getIndex() == selectedColor);
    }

    @Override
    public int getItemCount() {
        // The two header slots are always counted, so the "none" item and the picker still appear
        // when the color list is null.
        return colors == null ? getHeaderCount() : colors.size() + getHeaderCount();
    }

    public void loadCategory(String type, boolean showNoneItem) {
        this.showNoneItem = showNoneItem;
        this.category = type;
        TemplateModel instance = TemplateModel.getInstance();
        // The list is only replaced here and nothing is notified; rows redraw when selectColor or
        // updateCategory calls notifyDataSetChanged.
        colors = (ArrayList<IndexedValue>) instance.getRecommendColors(resolveCategory());
    }

    /**
     * selectedPosition holds an index into colors when a color is chosen, so the header count
     * turns it into an adapter position; for example, colors index 3 gives 5. Otherwise it already
     * is an adapter position: 0 for "none" or 1 for the picker.
     */
    public int getSelectedPosition() {
        if (hasSelection) {
            return selectedPosition + getHeaderCount();
        } else {
            return selectedPosition;
        }
    }

    public void setOnColorSelectListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectColor(int color, boolean isClearSelected) {
        // Because && binds tighter than ||, the NO_SELECTION test applies only when not in picker
        // mode. Each reset case selects the "none" slot at position 0.
        if (null == colors || colors.size() == 0 || color == ColorConstants.NO_SELECTION && !isClearSelected) {
            selectedColor = ColorConstants.NO_SELECTION;
            this.selectedPosition = 0;
            this.clearSelected = false;
            hasSelection = false;
        } else {
            this.clearSelected = isClearSelected;
            if (!isClearSelected) {
                hasSelection = true;
                selectedColor = color;
                int size = colors.size();
                // If no color has a matching index, selectedPosition keeps its previous value
                // while selectedColor still changes.
                for (int i = 0; i < size; i++) {
                    IndexedValue item = colors.get(i);
                    if (color == item.getIndex()) {
                        this.selectedPosition = i;
                        break;
                    }
                }
            } else {
                // Picker mode points at the picker slot, which is already an adapter position, so
                // no header offset is added.
                this.selectedPosition = 1;
                this.hasSelection = false;
            }
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateCategory(String type) {
        // Changes only the category used to draw the masks; the list of colors stays as loaded.
        this.category = type;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ColorItemHolder) {
            ((ColorItemHolder) holder).bind(position);
        } else if (holder instanceof ColorPickerHolder) {
            ((ColorPickerHolder) holder).bindPicker();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_color_small, parent, false);
        if (1 == viewType) {
            return new ColorPickerHolder(view);
        }
        return new ColorItemHolder(view, viewType);
    }

    // 0: the "none" item, 1: the color picker, 2: a color
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : (position == 1 ? 1 : 2);
    }

    public int getHeaderCount() {
        return 2;
    }

    private final class ColorItemHolder extends RecyclerView.ViewHolder {
        MaskImageView colorView;

        void bind(int adapterPosition) {
            // The check is cleared first because holders are recycled and may still carry the
            // state of an earlier row.
            colorView.setChecked(false);
            if (adapterPosition == 0) {
                if (showNoneItem) {
                    colorView.setVisibility(View.VISIBLE);
                    boolean isDark = ImageUtils.isNightMode(context);
                    colorView.setForeColor(ColorConstants.NO_SELECTION);
                    colorView.setButtonBitmap(isDark ? "colormask/none_big.png" : "colormask/none_big_black.png");
                    colorView.setButtonType(MaskImageView.TYPE_BUTTON_BITMAP);
                    // The "none" item is checked when nothing is selected and picker mode is off.
                    if (ColorConstants.NO_SELECTION == selectedColor && !clearSelected) {
                        colorView.setChecked(true);
                    }
                } else {
                    // A hidden "none" item still takes position 0, so the color offsets do not
                    // change.
                    colorView.setVisibility(View.GONE);
                }
            } else {
                colorView.setVisibility(View.VISIBLE);
                IndexedValue data = null;
                if (colors != null && colors.size() > 0) {
                    // Adapter position 2 maps to colors index 0.
                    data = colors.get(adapterPosition - getHeaderCount());
                }
                bindColorItem(colorView, data);
            }
        }

        private ColorItemHolder(View itemView, int viewType) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_item);
            // The view type is fixed when the holder is created; types 0 and 2 both use this
            // holder, and the listener reports which one.
            colorView.setOnClickListener(new ColorItemClickListener(this, viewType));
        }
    }

    private final class ColorPickerHolder extends RecyclerView.ViewHolder {
        MaskImageView colorView;

        void bindPicker() {
            // The picker is shown checked while picker mode is active.
            colorView.setChecked(clearSelected);
            colorView.setButtonBitmap("colormask/sepan.png");
            colorView.setButtonType(MaskImageView.TYPE_BUTTON_BITMAP);
        }

        private ColorPickerHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_item);
            colorView.setOnClickListener(new ColorItemClickListener(this, 1));

            // A badge is attached to the picker at an offset of 8dp and -11dp and shown once when
            // the holder is created.
            BadgeView tv = new BadgeView(colorView.getContext(),colorView);
            BadgeUtils.applyOffset(colorView.getContext(),tv, DensityUtils.dipToPx(colorView.getContext(), 8.0F), DensityUtils.dipToPx(colorView.getContext(), -11.0F));
            tv.show();

        }
    }

    private final class ColorItemClickListener implements View.OnClickListener {
        private final RecyclerView.ViewHolder holder;
        int viewType;

        ColorItemClickListener(RecyclerView.ViewHolder holder, int viewType) {
            this.holder = holder;
            this.viewType = viewType;
        }

        @Override
        public void onClick(View v) {
            if (colorSelectListener == null) {
                return;
            }
            IndexedValue item = null;
            if (viewType == 2) {
                // The position is read at click time because the holder may have been rebound;
                // NO_POSITION means it is not bound to an item yet, so the click is dropped.
                int position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (null != colors && colors.size() > 0) {
                    item = colors.get(position - getHeaderCount());
                }
            }
            // For the "none" item and the picker, item stays null and only viewType tells them
            // apart.
            colorSelectListener.onColorSelected(item, viewType);
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(IndexedValue data, int viewType);
    }
}
