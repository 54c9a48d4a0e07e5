/*
 * A RecyclerView adapter that shows onboarding options as a single-choice list, with a title and
 * thumbnail in each row. The adapter owns selectedPosition; tapping a row moves the selection
 * there, redraws every row, and then passes the tapped option to the listener.
 */
package onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.ai.R;
import com.jalsario.ai.activity.splash.bean.OnBoardingBean;
import com.jalsario.ai.photo.widgets.OnBoardingOptionView;

import image.loader.ImageLoader;
import options.DisplayImageOptions;

import java.util.List;

public class OnBoardingOptionAdapter extends RecyclerView.Adapter<OnBoardingOptionAdapter.OptionViewHolder> {

    private final Context context;
    private List<OnBoardingBean.OptionsBean> options;
    private int selectedPosition = -1; // 当前选中的位置，-1表示未选中
    /**
     * While the thumbnail loads, and if loading fails, the row shows white; results are cached in
     * memory and on disk.
     */
    final DisplayImageOptions imageOptions = new DisplayImageOptions.ImageOptionsBuilder()
            .showImageOnLoading(R.color.white).showImageOnFail(R.color.white)
            .cacheInMemory().cacheOnDisk().considerExifParams().build();
    private OptionClickListener clickListener;

    public OnBoardingOptionAdapter(Context context, List<OnBoardingBean.OptionsBean> options) {
        this.context = context;
        this.options = options;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_on_boarding_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        // Assumes options is non-null here, since getItemCount returns 0 for a null list and so no
        // binding happens.
        holder.bind(options.get(position), position);
    }

    @Override
    public int getItemCount() {
        return options != null ? options.size() : 0;
    }

    public void setClickListener(OptionClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 清除所有选择
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so it reads and writes the adapter's selectedPosition and
     * clickListener directly.
     */
    final class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final ImageView imageView;
        private final OnBoardingOptionView optionView;
        private OnBoardingBean.OptionsBean option;
        /**
         * The position seen at the last bind; onClick relies on it, so it stays valid only until
         * the list is bound again.
         */
        private int position;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_option_title);
            imageView = itemView.findViewById(R.id.riv_image);
            optionView = itemView.findViewById(R.id.obov_bg_view);
            // Clicks are taken from the option background view, not from the whole item view.
            optionView.setClickListener(this);
        }

        public void bind(OnBoardingBean.OptionsBean option, int position) {
            this.option = option;
            this.position = position;
            // Uses the localized name when one exists and falls back to the plain title otherwise.
            if (option.getLocalizationName() == null) { // 无localization
                titleView.setText(option.getTitle());
            } else {
                titleView.setText(option.getLocalizationName().getName());
            }

            // 加载图片URL
            ImageLoader.getInstance().loadUrl(context, option.getThumbUrl(), imageView, imageOptions);

            // 设置选中状态
            optionView.setSelected(position == selectedPosition);
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onClick(View view) {
            // 更新选中位置
            selectedPosition = position;

            // 刷新列表
            notifyDataSetChanged();

            // 触发回调
            if (clickListener != null) {
                // Called after the refresh, so the selection is already updated when the listener
                // runs.
                clickListener.onOptionClick(option);
            }
        }
    }

    public interface OptionClickListener {
        void onOptionClick(OnBoardingBean.OptionsBean option);
    }
}
