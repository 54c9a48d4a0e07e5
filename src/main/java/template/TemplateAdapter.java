/*
 * Binds blur templates into a picker whose selection is kept by template id in selectedId and by
 * index in the base adapter's selectedPosition. setData and taps keep the two in step, and binding
 * marks the row whose id matches. A tap checks the subscription before changing anything, and
 * reports a successful pick to the listener after the old and new rows are notified.
 */
package template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;
import com.jalsario.ai.photo.feature.edit.bean.blur.BlurTemplateBean;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.makeup.adapter.BaseRecyclerAdapter;
import app.permission.SubscriptionManager;
import badge.BadgeView;

/**
 * The blur templates as a one-row picker with a single selection. The "none" template shows the
 * original-photo tile; a pro template needs a subscription, and without one a tap only reports
 * the locked template.
 */
public class TemplateAdapter extends BaseRecyclerAdapter<BlurTemplateBean, TemplateAdapter.TemplateViewHolder> {

    public interface OnTemplateActionListener {
        void onItemSelected(BlurTemplateBean template, int position);

        void onLockedTemplateClick(BlurTemplateBean template);
    }

    private final Context context;
    /**
     * Starts at the none template, so until setSelectedId or a tap changes it, the original-photo
     * tile is the marked one.
     */
    private String selectedId = "none";
    private OnTemplateActionListener listener;

    public TemplateAdapter(SmoothRecyclerView recyclerView) {
        super(recyclerView);
        context = recyclerView.getContext();
    }

    public void setOnTemplateActionListener(OnTemplateActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the id changes here; selectedPosition is moved to the matching row by the next setData.
     */
    public void setSelectedId(String id) {
        selectedId = id;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<BlurTemplateBean> data) {
        items = data;
        notifyDataSetChanged();
        // After the refresh, looks for the row with the selected id and scrolls to it; with
        // several matches the last wins, and with none selectedPosition keeps its old value. A
        // null list is stored and refreshed, and the loop is skipped.
        for (int i = 0; data != null && i < data.size(); i++) {
            if (data.get(i).getId().equals(selectedId)) {
                selectedPosition = i;
                scrollToItem(i);
            }
        }
    }

    private void onItemClicked(int position) {
        BlurTemplateBean item = getItem(position);
        if (item == null) {
            return;
        }
        // A pro template without a subscription leaves the selection unchanged and only reports
        // the tap.
        if (item.isPro() && !SubscriptionManager.INSTANCE.isSubscribing(context)) {
            if (listener != null) {
                listener.onLockedTemplateClick(item);
            }
            return;
        }
        int old = selectedPosition;
        selectedId = item.getId();
        selectedPosition = position;
        // Both the old and the new row are rebound, so the selection mark moves from one to the
        // other.
        notifyItemChanged(old);
        notifyItemChanged(position);
        scrollToItem(position);
        if (listener != null) {
            listener.onItemSelected(item, position);
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_no_title, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        BlurTemplateBean item = getItem(position);
        if (item == null) {
            return;
        }
        // The mark follows the id, not the position, so a row is marked whenever its id equals
        // selectedId, wherever it sits.
        holder.selectRect.setVisibility(item.getId().equals(selectedId) ? View.VISIBLE : View.INVISIBLE);
        boolean none = "none".equals(item.getId());
        holder.originalLayout.setVisibility(none ? View.VISIBLE : View.INVISIBLE);
        holder.iconLayout.setVisibility(none ? View.INVISIBLE : View.VISIBLE);
        if (!none && !TextUtils.isEmpty(item.getThumb())) {
            // The thumbnail is an asset path, opened and decoded on the binding thread at each
            // bind; if opening fails the icon is cleared.
            try (InputStream in = context.getAssets().open(item.getThumb())) {
                holder.icon.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                holder.icon.setImageDrawable(null);
            }
        }
        // The none tile never shows the pro badge, even for a pro item.
        if (!none && item.isPro()) {
            holder.proBadge.show();
        } else {
            holder.proBadge.hide();
        }
    }

    protected final class TemplateViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup iconLayout;
        final ImageView icon;
        final ImageView selectRect;
        final ViewGroup originalLayout;
        final BadgeView proBadge;

        TemplateViewHolder(View itemView) {
            super(itemView);
            iconLayout = itemView.findViewById(R.id.ic_riv_layout);
            icon = itemView.findViewById(R.id.ic_riv);
            selectRect = itemView.findViewById(R.id.select_rect_iv);
            originalLayout = itemView.findViewById(R.id.llyt_original);
            proBadge = new BadgeView(itemView.getContext(), iconLayout);
            // The bound position is read at tap time, so a holder that was rebound reports its
            // current row.
            itemView.setOnClickListener(v -> onItemClicked(getBindingAdapterPosition()));
        }
    }
}
