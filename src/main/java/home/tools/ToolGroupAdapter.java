/*
 * Shows the home tool groups as a row of text tabs built in code. onBindViewHolder styles the
 * selected tab dark and bold and the others grey; a tap stores its position as selected and passes
 * the position and view to the listener. setGroups does not notify the adapter, so new groups and
 * new styling appear only after the adapter is refreshed.
 */
package home.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.activity.home.bean.ToolsData;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the home tool groups; a tap selects the group and tells the listener.
 */
public class ToolGroupAdapter extends RecyclerView.Adapter<ToolGroupAdapter.GroupHolder> {

    public interface ToolGroupListener {
        void onGroupSelected(int position, View item);
    }

    private final Context context;
    /**
     * A null list becomes an empty one, so getItemCount gives 0 instead of failing.
     */
    private List<ToolsData.ToolsGroup> groups = new ArrayList<>();
    private ToolGroupListener listener;
    /**
     * Starts at 0, so the first tab is selected.
     */
    private int selected;

    public ToolGroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<ToolsData.ToolsGroup> groups) {
        this.groups = groups == null ? new ArrayList<>() : groups;
    }

    public void setListener(ToolGroupListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tab = new TextView(context);
        // 14 dp of padding on the sides and 8 dp above and below, converted to pixels.
        int h = DensityUtils.dp2px(context, 14.0F), v = DensityUtils.dp2px(context, 8.0F);
        tab.setPadding(h, v, h, v);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(15);
        return new GroupHolder(tab);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        TextView tab = (TextView) holder.itemView;
        tab.setText(groups.get(position).getCategoryName());
        boolean isSelected = position == selected;
        tab.setSelected(isSelected);
        tab.setTextColor(isSelected ? 0xFF222222 : 0xFF8A8A8A);
        tab.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        tab.setOnClickListener(view -> {
            // The position is read at tap time because the holder can move after binding;
            // NO_POSITION means it was removed, so the tap is ignored.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // Only the field changes here; tabs get their new style on their next bind.
            selected = pos;
            if (listener != null) listener.onGroupSelected(pos, view);
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        GroupHolder(View itemView) {
            super(itemView);
        }
    }
}
