/*
 * Shows TimeMachineStyle entries in a RecyclerView and tracks a single selection by style id
 * rather than by position. A click only passes the clicked style to the listener; the selection
 * changes through selectStyle or selectPosition, which redraw the affected rows. Each row shows
 * either an "original" layout for id -1 or a thumbnail, a title and a star for styles that are not
 * free. setStyles replaces the list and scrolls to the row of the selected id.
 */
package app.timemachine.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.ai.R;
import com.jalsario.ai.app.TimeMachineStyle;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.makeup.adapter.BaseRecyclerAdapter;

import image.loader.ImageLoader;

import java.util.List;

/**
 * 时光机的适配器
 */
public class TimeMachineAdapter extends BaseRecyclerAdapter<TimeMachineStyle, TimeMachineAdapter.StyleViewHolder> {
	private OnStyleSelectedListener listener;
	/**
	 * -1 means nothing is selected and is also the id of the original entry, so at the start the
	 * original row is drawn as selected.
	 */
	private long selectedId = -1L;

	public interface OnStyleSelectedListener {
		void onStyleSelected(TimeMachineStyle style);
	}

	/**
	 * Initialize the adapter
	 *
	 * @param recyclerView The parent-View of the adapter
	 */
	public TimeMachineAdapter(SmoothRecyclerView recyclerView) {
		super(recyclerView);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void notifyListener(TimeMachineStyle style) {
		// A click on a row whose tag holds no style does nothing, and the selection itself is left
		// to the listener.
		if (style == null) return;
		if (listener != null) {
			listener.onStyleSelected(style);
		}
	}

	/**
	 * One options instance is shared by all rows, with the same placeholder for loading and for
	 * failure.
	 */
	final options.DisplayImageOptions displayOptions = new options.DisplayImageOptions.ImageOptionsBuilder()
			.showImageOnLoading(R.drawable.ic_loading_black)
			.showImageOnFail(R.drawable.ic_loading_black)
			.cacheInMemory().cacheOnDisk()
			.considerExifParams().build();

	private TimeMachineStyle findStyleById(long styleId) {
		for (TimeMachineStyle style : items) {
			if (style.getId() == styleId) {
				return style;
			}
		}
		return null;
	}

	/**
	 * Returns 0 when the id is not found, so callers refresh and scroll to the first row in that
	 * case.
	 */
	private int indexOfStyle(long styleId) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == styleId) {
				return i;
			}
		}
		return 0;
	}

	@SuppressLint("NotifyDataSetChanged")
	public void setStyles(List<TimeMachineStyle> styles) {
		if (styles == null) return;
		// The list is kept by reference, and the index stays 0 when the selected id is absent, so
		// the view scrolls to the top.
		int index = 0;
		this.items = styles;

		for (int i = 0; i < styles.size(); i++) {
			if (styles.get(i).getId() == selectedId) {
				index = i;
				break;
			}
		}
		notifyDataSetChanged();
		scrollToItem(index);
	}

	public View getSelectedItemView() {
		// Uses the inherited selectedPosition rather than selectedId; position 0 gives null, as
		// does a row that is not currently laid out.
		if (selectedPosition > 0) {
			TimeMachineAdapter.StyleViewHolder itemViewHolder = (TimeMachineAdapter.StyleViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
			if (itemViewHolder != null) {
				return itemViewHolder.selectRect;
			}
		}
		return null;
	}

	public TimeMachineStyle getSelectedStyle() {
		return findStyleById(selectedId);
	}

	public long getSelectedId() {
		return selectedId;
	}

	@Override
	public void onBindViewHolder(TimeMachineAdapter.StyleViewHolder holder, @SuppressLint("RecyclerView") int position) {
		TimeMachineStyle style = getItem(position);
		if (style == null) return;
		// The click handler reads this tag, which is how a recycled holder reports the style it
		// shows now.
		holder.itemView.setTag(style);
		if (style.getId() == selectedId) {
			holder.selectRect.setVisibility(View.VISIBLE);
			holder.titleText.setSelected(true);
		} else {
			holder.selectRect.setVisibility(View.INVISIBLE);
			holder.titleText.setSelected(false);
		}

		// The title and thumbnail are not touched for the id -1 row.
		if(style.getId()==-1l){
			holder.originalLayout.setVisibility(View.VISIBLE);
			holder.rivLayout.setVisibility(View.INVISIBLE);
		}else{
			holder.originalLayout.setVisibility(View.INVISIBLE);
			holder.rivLayout.setVisibility(View.VISIBLE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.titleText.setText(style.getTitle());
			// A path that does not start with "http" is loaded as an asset, and an empty path
			// clears the image.
			if (!TextUtils.isEmpty(style.getThumbUrl())) {
				holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (!style.getThumbUrl().startsWith("http")) {
					ImageLoader.getInstance().loadAsset(holder.thumbnail.getContext(), style.getThumbUrl(),
							holder.thumbnail, displayOptions);
				} else {
					ImageLoader.getInstance().loadUrl(holder.thumbnail.getContext(), style.getThumbUrl(),
							holder.thumbnail, displayOptions);
				}
			} else {
				holder.thumbnail.setImageDrawable(null);
			}
			if (style.getFree()) {
				holder.starIcon.setVisibility(View.GONE);
			} else {
				holder.starIcon.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public TimeMachineAdapter.StyleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new TimeMachineAdapter.StyleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_time_machine, viewGroup, false));
	}

	public void selectStyle(TimeMachineStyle selected, boolean forced) {
		if (selected == null) return;
		// forced runs the update even when the id is unchanged, refreshing and scrolling again.
		if (forced || selected.getId() != selectedId) {
			TimeMachineStyle styleOld = findStyleById(selectedId);
			// notifyItemChanged only schedules a rebind, so both rows are drawn after selectedId
			// is updated below, which hides the old frame and shows the new one.
			if (styleOld != null) notifyItemChanged(indexOfStyle(selectedId));
			int index = indexOfStyle(selected.getId());
			notifyItemChanged(index);
			selectedPosition = index;
			scrollToItem(index);
			selectedId = selected.getId();
		}
	}

	protected final class StyleViewHolder extends RecyclerView.ViewHolder {
		RoundedImageView thumbnail;
		TextView titleText;
		ImageView selectRect;
		ImageView starIcon;
		ViewGroup originalLayout;
		ViewGroup rivLayout;

		public StyleViewHolder(View itemView) {
			super(itemView);
			rivLayout = itemView.findViewById(R.id.ic_riv_layout);
			thumbnail = itemView.findViewById(R.id.ic_riv);
			thumbnail.setBorderColor(Color.parseColor("#CDCBCB"));
			selectRect = itemView.findViewById(R.id.select_rect_iv);
			starIcon = itemView.findViewById(R.id.iv_star);
			titleText = itemView.findViewById(R.id.tv_item_name);
			originalLayout = itemView.findViewById(R.id.llyt_original);
			// The listener is set once per holder and reads the current tag when clicked.
			itemView.setOnClickListener(StyleViewHolder.this::onItemClicked);
		}

		private void onItemClicked(View view) {
			TimeMachineStyle style = (TimeMachineStyle) view.getTag();
			notifyListener(style);
		}

	}

	public void setListener(OnStyleSelectedListener listener) {
		this.listener = listener;
	}

	@SuppressLint("NotifyDataSetChanged")
	public void selectPosition(int position) {
		TimeMachineStyle style = items.get(position);
		selectedId = style.getId();
		notifyDataSetChanged();
	}
}
