// Stand-in for the me.simple picker library's TextPickerView (not served): a list of texts in which
// one is selected, by scrolling to it or tapping it.
package me.simple.picker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a tap or scrollToPosition changes the selected text in this stub; a finger scroll leaves it
 * as it was, unlike the library's picker, which selects the text that settles in the centre.
 */
public class TextPickerView extends RecyclerView {
	private List<String> items = new ArrayList<>();
	private int selectedPosition;

	public TextPickerView(Context context) {
		this(context, null);
	}

	public TextPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
		setAdapter(new Adapter<ViewHolder>() {
			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				TextView text = new TextView(parent.getContext());
				text.setGravity(Gravity.CENTER);
				text.setTextSize(17f);
				return new ViewHolder(text) {
				};
			}

			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				TextView text = (TextView) holder.itemView;
				text.setText(items.get(position));
				text.setTextColor(position == selectedPosition ? Color.BLACK : Color.GRAY);
				text.setOnClickListener(v -> select(position));
			}

			@Override
			public int getItemCount() {
				return items.size();
			}
		});
	}

	public void setData(List<String> data) {
		items = new ArrayList<>(data);
		selectedPosition = 0;
		getAdapter().notifyDataSetChanged();
	}

	/** The index of the selected text. */
	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public void scrollToPosition(int position) {
		select(position);
		super.scrollToPosition(selectedPosition);
	}

	private void select(int position) {
		if (items.isEmpty()) return;
		selectedPosition = Math.max(0, Math.min(position, items.size() - 1));
		getAdapter().notifyDataSetChanged();
	}
}
