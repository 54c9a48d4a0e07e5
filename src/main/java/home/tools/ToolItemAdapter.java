/*
 * Each ToolsBean is drawn as a rounded TextView tile built in code, and one pressed position is
 * shared by all binds. A tap stores its position, rebinds the old and new tiles so their colours
 * swap, then passes the tool to the listener. Reset rebinds only the tile that was pressed before.
 */
package home.tools;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.ai.activity.home.bean.ToolsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of the home tool grid. A tap marks the tile pressed and hands its tool to the
 * listener; reset clears the mark.
 */
public class ToolItemAdapter extends RecyclerView.Adapter<ToolItemAdapter.ToolHolder> {

    public interface OnToolClickListener {
        void onToolClick(ToolsBean tool);
    }

    /** the tile that invites non-pro users to subscribe */
    static final int PRO_ITEM_ID = 99999;

    private final Context context;
    private final boolean isPro;
    private List<ToolsBean> items;
    private OnToolClickListener listener;
    /**
     * NO_POSITION when no tile is marked. Only one position is held, so a new tap moves the mark.
     */
    private int pressed = RecyclerView.NO_POSITION;

    public ToolItemAdapter(Context context, List<ToolsBean> items, boolean isPro) {
        this.context = context;
        this.isPro = isPro;
        // Null becomes an empty list, so getItemCount and binding need no null checks; a list that
        // is given is kept as is, not copied.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setOnToolClickListener(OnToolClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ToolsBean> items) {
        this.items = items == null ? new ArrayList<>() : items;
        // pressed is left as it is, so the mark stays on the same position whatever tool now sits
        // there.
        notifyDataSetChanged();
    }

    public void reset() {
        int old = pressed;
        pressed = RecyclerView.NO_POSITION;
        if (old != RecyclerView.NO_POSITION) notifyItemChanged(old);
    }

    @NonNull
    @Override
    public ToolHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tile = new TextView(context);
        int m = DensityUtils.dp2px(context, 6.0F);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 84.0F));
        lp.setMargins(m, m, m, m);
        tile.setLayoutParams(lp);
        tile.setGravity(Gravity.CENTER);
        tile.setTextSize(15);
        return new ToolHolder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolHolder holder, int position) {
        ToolsBean tool = items.get(position);
        TextView tile = (TextView) holder.itemView;
        tile.setText(tool.getName());
        boolean proTile = !isPro && tool.getId() == PRO_ITEM_ID;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DensityUtils.dp2px(context, 12.0F));
        // The pressed colour takes precedence, so a pressed pro tile shows the pressed colour
        // rather than the highlight.
        bg.setColor(position == pressed ? 0xFFC9D8FF : proTile ? 0xFFFFE3A3 : 0xFFEFF1F6);
        tile.setBackground(bg);
        tile.setTextColor(0xFF222222);
        tile.setOnClickListener(view -> {
            // The position is read when the tap happens, since items may have shifted after
            // binding; NO_POSITION during a pending update drops the tap.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            int old = pressed;
            pressed = pos;
            // Skipped when the same tile is tapped again, so that tile is not notified twice.
            if (old != RecyclerView.NO_POSITION && old != pos) notifyItemChanged(old);
            notifyItemChanged(pos);
            if (listener != null) listener.onToolClick(items.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ToolHolder extends RecyclerView.ViewHolder {
        ToolHolder(View itemView) {
            super(itemView);
        }
    }
}
