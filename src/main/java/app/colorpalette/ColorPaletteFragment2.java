/*
 * Shows the saved color swatches for one template key in a horizontal list, where the user can
 * pick one or switch to an edit mode that deletes swatches. onViewCreated starts a TaskExecutor
 * task that queries the palette DAO and posts the result through handler to showPalettes.
 * showPalettes picks the swatch matching the default color and passes the list and the selection
 * to PaletteAdapter. Tapping a swatch outside edit mode publishes its color as a TypedPayload on
 * the parent fragment's TemplateViewModel. In edit mode, tapping a close icon removes the row from
 * the adapter at once and deletes it from the database on the executor.
 */
package app.colorpalette;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.EditDatabaseHolder;
import app.config.TemplateModel;
import app.config.TemplateViewModel;
import app.makeup.TypedPayload;

import com.arcsoft.perfect365.common.CommonHandler;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.main.bean.ColorPalette;
import com.jalsario.ai.photo.widgets.MaskImageView;

import executor.TaskExecutor;

import java.util.List;

public class ColorPaletteFragment2 extends Fragment implements View.OnClickListener {
    /**
     * These keys name the Bundle entries that newInstance writes and onViewCreated reads back, so
     * both sides must use the same constants.
     */
    private static final String KEY_TEMPLATE_KEY = "templateKey";
    private static final String KEY_SUB_KEY      = "subKey";
    private static final String KEY_DEFAULT_COLOR = "defaultColor";

    /**
     * Keeps the values in the fragment's arguments Bundle, which the framework restores when it
     * recreates the fragment. onViewCreated reads them with requireArguments, which throws if the
     * fragment was built without arguments.
     */
    public static ColorPaletteFragment2 newInstance(String templateKey, String subKey, int defaultColor) {
        ColorPaletteFragment2 fragment = new ColorPaletteFragment2();
        Bundle args = new Bundle();
        args.putString(KEY_TEMPLATE_KEY, templateKey);
        args.putString(KEY_SUB_KEY, subKey);
        args.putInt(KEY_DEFAULT_COLOR, defaultColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_color_palette, container, false);
    }

    private RecyclerView paletteRecycler;
    private TextView emptyTipView;
    private TextView doneButton;

    private String templateKey;
    private String subKey;
    private PaletteAdapter adapter;
    /**
     * The fragment's own copy of the edit state. It is flipped by the done button and pushed into
     * the adapter through setEditing, so the two flags stay equal.
     */
    private boolean editMode;
    private TemplateViewModel viewModel;

    /**
     * Created in onViewCreated. updateList posts through it from the executor task to get back to
     * the view code.
     */
    public CommonHandler handler;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        templateKey = args.getString(KEY_TEMPLATE_KEY);
        subKey = args.getString(KEY_SUB_KEY);
        // The color to preselect. getInt returns 0 when the key is absent.
        int defaultColor = args.getInt(KEY_DEFAULT_COLOR);
        doneButton     = view.findViewById(R.id.edit_palette_btn_done);
        emptyTipView   = view.findViewById(R.id.edit_palette_empty_tip);
        doneButton.setOnClickListener(this);

        view.findViewById(R.id.btn_custom_color_hide).setOnClickListener(this);
        // 拦截触摸事件，避免穿透到下层
        view.findViewById(R.id.fg_color_palette_saved).setOnTouchListener((v, event) -> true);

        paletteRecycler = view.findViewById(R.id.edit_palette_recycle);
        paletteRecycler.setHasFixedSize(true);
        // 设置 LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        paletteRecycler.setLayoutManager(linearLayoutManager);
        adapter = new PaletteAdapter();
        paletteRecycler.setAdapter(adapter);
        // handler must be assigned before the executor task below starts, because updateList
        // posts through it. Its message callback does nothing; only posted runnables are used.
        handler = new CommonHandler(getLifecycle(), msg -> false);
        // 初始化数据
        TaskExecutor.getInstance().execute(() -> scheduleUpdate(defaultColor));

        // Scoped to the parent fragment, so this fragment and its parent share one
        // TemplateViewModel. requireParentFragment throws if this fragment is hosted directly by
        // an activity.
        viewModel = new ViewModelProvider(requireParentFragment())
                .get(TemplateViewModel.class);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.edit_palette_btn_done) {
            // Each tap flips the mode. The label reads common_done while editing, so the next tap
            // leaves edit mode. The adapter then rebinds every row to show or hide the close icons
            // and the selection background.
            editMode = !editMode;
            doneButton.setText(editMode ? R.string.common_done : R.string.common_edit);
            adapter.setEditing(editMode);
            return;
        }

        if (viewId == R.id.btn_custom_color_hide) {
            // Removes only this fragment. commit is asynchronous, so the view goes away on a later
            // frame.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    private void scheduleUpdate(final int defaultColor) {
        updateList(defaultColor);
    }

    /**
     * Runs inside the executor task. The DAO query happens here, and only the resulting list is
     * handed to showPalettes through handler, because showPalettes touches views.
     */
    private void updateList(int defaultColor) {
        List<ColorPalette> palettes = EditDatabaseHolder.getInstance()
                .database.colorPaletteDao().queryByKey(templateKey);
        handler.post(() -> showPalettes(palettes, defaultColor));
    }

    private void showPalettes(List<ColorPalette> palettes, int defaultColor) {
        // A null or empty result shows the tip and hides the button and list with INVISIBLE, so
        // they keep their layout space. The adapter is not updated in this branch and keeps
        // whatever it already holds.
        if (palettes == null || palettes.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            paletteRecycler.setVisibility(View.INVISIBLE);
        } else {
            ColorPalette selected = null;
            // Searches from the end, so if several palettes share defaultColor, the last one wins.
            // For example, colors [red, blue, red] with defaultColor red select index 2. With no
            // match, selected stays null and no swatch gets the background.
            for (int i = palettes.size() - 1; i >= 0; i--) {
                ColorPalette colorPalette = palettes.get(i);
                if (defaultColor == colorPalette.color) {
                    selected = colorPalette;
                    break;
                }
            }
            adapter.setPalettes(palettes, selected);
            doneButton.setVisibility(View.VISIBLE);
            paletteRecycler.setVisibility(View.VISIBLE);
        }
    }

    private class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteViewHolder> {
        List<ColorPalette> items;
        /**
         * Compared by identity (==) in onBindViewHolder and indexOf, so it must be one of the
         * objects held in items, not an equal copy.
         */
        private ColorPalette selected;
        private boolean editing;

        @Override
        public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_color_palette_edit, parent, false);
            return new PaletteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PaletteViewHolder holder, int position) {
            ColorPalette palette = items.get(position);
            holder.itemView.setTag(palette);
            holder.closeView.setTag(palette);
            // Uses subKey when it is non-empty and falls back to templateKey otherwise.
            // TextUtils.isEmpty treats null and "" the same way.
            String renderId = TextUtils.isEmpty(subKey) ? templateKey : subKey;
            TemplateModel.applyColorMask(requireContext(), holder.coreView, renderId, palette.color);
            // The background shows only for the selected palette and only outside edit mode, so
            // entering edit mode hides the selection mark.
            holder.bgView.setVisibility(editing || palette != selected ? View.INVISIBLE : View.VISIBLE);
            holder.closeView.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            // Before the first load, items is null and the list has zero rows.
            return items == null ? 0 : items.size();
        }

        @SuppressLint("NotifyDataSetChanged")
        void setEditing(boolean isEdit) {
            this.editing = isEdit;
            // Goes through the fragment's adapter field, which holds this same instance, so every
            // row rebinds with the new flag.
            adapter.notifyDataSetChanged();
        }

        @SuppressLint("NotifyDataSetChanged")
        void setPalettes(List<ColorPalette> palettes, ColorPalette sel) {
            this.selected = sel;
            this.items = palettes;
            // Scrolls before notifying. indexOf returns 0 when nothing is selected, so the list
            // then scrolls to the start.
            paletteRecycler.smoothScrollToPosition(indexOf(selected));
            notifyDataSetChanged();
        }

        private class PaletteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final MaskImageView coreView;
            private final ImageView closeView;
            private final ImageView bgView;

            PaletteViewHolder(View itemView) {
                super(itemView);
                coreView = itemView.findViewById(R.id.palette_core);
                closeView = itemView.findViewById(R.id.palette_close);
                closeView.setOnClickListener(this);
                bgView = itemView.findViewById(R.id.palette_bg);
                itemView.setOnClickListener(this);
            }

            /**
             * Called from the close handler inside an executor task. It deletes the row by entity,
             * after the row has already left the adapter list.
             */
            private static void deletePalette(ColorPalette palette) {
                EditDatabaseHolder.getInstance()
                        .database.colorPaletteDao().delete(palette);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.palette_close) {
                    // Close taps are ignored outside edit mode or when the view has no
                    // ColorPalette tag; onBindViewHolder sets that tag.
                    if (!editing || !(view.getTag() instanceof ColorPalette)) return;
                    int position = indexOf((ColorPalette) view.getTag());
                    ColorPalette palette = items.remove(position);
                    // Clears the selection when the removed palette was the selected one, so
                    // selected never refers to an object that is gone from items.
                    if (palette == selected) {
                        selected = null;
                    }
                    // Notifies only the removed row, so later rows move up one position and keep
                    // their views instead of a full refresh.
                    notifyItemRemoved(position);
                    // When the last swatch is removed, the tip shows and the button hides, while
                    // the list stays VISIBLE with zero rows.
                    if (items.isEmpty()) {
                        emptyTipView.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.INVISIBLE);
                    }
                    // The adapter list is updated first and the database delete runs afterwards on
                    // the executor, using the palette captured from the removed row.
                    TaskExecutor.getInstance().submit(() -> {
                        deletePalette(palette);
                    });
                    return;
                }

                if (editing || !(view.getTag() instanceof ColorPalette)) return;
                // Rebinds the old row and then the new one, so one loses the background and the
                // other gains it. Example: selection at 3, tap at 1, rows 3 and 1 rebind. With no
                // prior selection, indexOf(null) gives 0 and row 0 rebinds.
                notifyItemChanged(indexOf(selected));
                selected = (ColorPalette) view.getTag();
                notifyItemChanged(indexOf(selected));
                // Shows the background on this holder at once, before the queued rebind runs.
                bgView.setVisibility(View.VISIBLE);
                TypedPayload typedPayload = new TypedPayload((byte) -128, selected.color);
                viewModel.liveData.setValue(typedPayload);
            }
        }

        /**
         * Scans from the end, comparing by identity. It returns 0 for null, an empty or missing
         * list, or a palette that is not found, so a 0 result cannot be told apart from a real
         * first position.
         */
        private int indexOf(ColorPalette sel) {
            if (sel == null || items == null || items.isEmpty()) {
                return 0;
            }
            for (int i = items.size() - 1; i >= 0; --i) {
                if (sel == items.get(i)) {
                    return i;
                }
            }
            return 0;
        }
    }
}
