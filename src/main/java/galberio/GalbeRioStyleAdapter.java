/*
 * Binds a list of styles to a recycler view of thumbnail tiles and tracks one selection by id.
 * Binding stores each style as the item view's tag, so click handlers read the current style from
 * the view and pass it to the single registered listener. A selection change redraws the old and
 * new rows and scrolls to the new one. The selected id survives list replacement, and the lookup
 * helpers use different fallbacks when no item matches.
 */
package galberio;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalsario.ai.R;
import com.jalsario.ai.app.GalbeRioStyle;
import com.jalsario.ai.photo.widgets.recyclerview.view.SmoothRecyclerView;

import app.makeup.adapter.BaseRecyclerAdapter;

import options.DisplayImageOptions;

import image.loader.ImageLoader;

import java.util.List;

public class GalbeRioStyleAdapter extends BaseRecyclerAdapter<GalbeRioStyle,GalbeRioStyleAdapter.StyleViewHolder> {
    /**
     * Shared by every tile bind, so all thumbnails use the same placeholder and memory and disk
     * cache settings.
     */
    final DisplayImageOptions thumbOptions = new DisplayImageOptions.ImageOptionsBuilder()
            .loadingImage(R.drawable.ic_loading_black)
            .failImage(R.drawable.ic_loading_black)
            .cacheInMemory()
            .cacheOnDisk()
            .considerExif()
            .build();
    /**
     * Starts at -1, the same id that onBindViewHolder treats as the original-layout tile, so such
     * a tile is drawn selected until another choice is made.
     */
    private long selectedId = -1;
    public interface OnStyleActionListener {
        void onStyleClick(GalbeRioStyle style);
        void onStyleLongClick(GalbeRioStyle style);
    }

    private OnStyleActionListener selectedListener;

    public GalbeRioStyleAdapter(SmoothRecyclerView rvColorList) {
        super(rvColorList);

    }

    @SuppressLint("NotifyDataSetChanged")
    private void dispatchClick(GalbeRioStyle style){
        if(style==null)return;

        if(selectedListener!=null){
            selectedListener.onStyleClick(style);
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    private void dispatchLongClick(GalbeRioStyle style){
        if(style==null)return;

        if(selectedListener!=null){
            selectedListener.onStyleLongClick(style);
        }

    }

    /**
     * Linear scan that returns null when no item has the id. setSelectedStyle uses that null to
     * skip redrawing an old selection that is no longer in the list.
     */
    private GalbeRioStyle findStyleById(long styleId) {
        for(final GalbeRioStyle obj:items) {
            if(obj.getId()==styleId) {
                return obj;
            }
        }

        return null;
    }

    /**
     * Returns -1 when the style is absent, so getViewForStyle can tell a missing style from the
     * first row.
     */
    private int indexOfStyle(GalbeRioStyle styleInfo) {

        for(int i=0;i<items.size();i++){
            if(items.get(i).getId()==styleInfo.getId()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike indexOfStyle, this falls back to 0 when nothing matches, so setSelectedStyle then
     * redraws, selects and scrolls to the first row.
     */
    private int indexOfId(long id) {

        for(int i=0;i<items.size();i++){
            if(items.get(i).getId()==id){
                return i;
            }
        }

        return 0;

    }

    @SuppressLint("NotifyDataSetChanged")
    public void setStyles(List<GalbeRioStyle> list){
        if(list==null)
            return;

        items=list;
        int pos = 0;
        for(int i = 0;i<list.size();++i) {
            final GalbeRioStyle obj = list.get(i);
            if(obj.getId()==selectedId) {
                pos = i;
                break;
            }
        }

        notifyDataSetChanged();
        scrollToItem(pos);

    }


    /**
     * Returns null when no position is selected, or when the selected row has no bound holder,
     * such as a row scrolled off screen.
     */
    public View getSelectedView() {


        if(selectedPosition>=0) {
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            if(holder!=null) {
                return ((StyleViewHolder)holder).selectRectImage;
            }

        }

        return null;
    }

    public View getViewForStyle(GalbeRioStyle styleInfo) {

        final int index = indexOfStyle(styleInfo);

        if(index>=0) {
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            if(holder!=null) {
                return ((StyleViewHolder)holder).selectRectImage;
            }

        }

        return null;

    }

    public GalbeRioStyle getSelectedStyle(){
        return findStyleById(selectedId);
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_swap, parent, false));
    }

    @Override
    public void onBindViewHolder(StyleViewHolder holder, @SuppressLint("RecyclerView") int position) {

        final GalbeRioStyle style = getItem(position);
        if(style == null)return;

        holder.itemView.setTag(style);

        if(style.getId()==selectedId){
            holder.selectRectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectRectImage.setVisibility(View.INVISIBLE);
        }

        // There are three tile kinds by id: -1 shows the original layout, -99 shows the album
        // image, and any other id shows a thumbnail with its badge.
        if(style.getId()==-1) {
            holder.originalLayout.setVisibility(View.VISIBLE);
            holder.rivLayout.setVisibility(View.INVISIBLE);
            holder.albumImage.setVisibility(View.GONE);
        }
        else if(style.getId()==-99) {
            holder.originalLayout.setVisibility(View.INVISIBLE);
            holder.rivLayout.setVisibility(View.INVISIBLE);
            holder.albumImage.setVisibility(View.VISIBLE);
        } else {
            holder.originalLayout.setVisibility(View.INVISIBLE);
            holder.rivLayout.setVisibility(View.VISIBLE);
            holder.rivImage.setVisibility(View.VISIBLE);
            holder.albumImage.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(style.getThumbUrl())) {
                holder.rivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Thumb values that do not start with http load as bundled assets and the rest
                // load as remote URLs. An empty value clears the image so a recycled tile does not
                // keep an earlier thumbnail.
                if (!style.getThumbUrl().startsWith("http")) {

                    ImageLoader.getInstance().loadAsset(holder.rivImage.getContext(), style.getThumbUrl(), holder.rivImage, thumbOptions);
                } else {

                    ImageLoader.getInstance().loadUrl(holder.rivImage.getContext(), style.getThumbUrl(), holder.rivImage, thumbOptions);

                }


            } else {
                holder.rivImage.setImageDrawable(null);
            }

            // The star shows only when the style has a non-empty style code and is not free.
            if(!TextUtils.isEmpty(style.getStyleCode())){
                if(style.getFree()){
                    holder.starImage.setVisibility(View.GONE);
                } else{
                    holder.starImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.starImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only for a non-null style whose id differs from the current one, or when bForce is set.
     * Example: with id 7 selected at row 2 and id 9 chosen at row 5, rows 2 and 5 are redrawn,
     * selectedPosition becomes 5, the list scrolls to row 5 and selectedId becomes 9.
     */
    public void setSelectedStyle(GalbeRioStyle styleInfo, boolean bForce){


        if(styleInfo!=null&&(bForce||styleInfo.getId()!=selectedId)) {
            if(findStyleById(selectedId)!=null){
                notifyItemChanged(indexOfId(selectedId));
            }

            int newPos = indexOfId(styleInfo.getId());
            notifyItemChanged(newPos);
            selectedPosition = newPos;
            scrollToItem(newPos);
            selectedId = styleInfo.getId();

        }

    }

    public long getSelectedId() {
        return  selectedId;
    }

    public void setStyleListener(OnStyleActionListener listener){

        selectedListener=listener;

    }


    protected final class StyleViewHolder extends RecyclerView.ViewHolder{

        ViewGroup rivLayout;
        ViewGroup originalLayout;
        RoundedImageView rivImage;
        ImageView selectRectImage;
        ImageView albumImage;
        ImageView starImage;


        public StyleViewHolder(View itemView) {
            super(itemView);

            rivLayout = itemView.findViewById(R.id.ic_riv_layout);
            rivImage  = itemView.findViewById(R.id.ic_riv);
            rivImage.setBorderColor(Color.parseColor("#CDCBCB"));
            albumImage = itemView.findViewById(R.id.iv_album);
            selectRectImage = itemView.findViewById(R.id.select_rect_iv);
            starImage = itemView.findViewById(R.id.iv_star);
            originalLayout = itemView.findViewById(R.id.original_fl);

            // The handlers read the style from the tag at click time, so a recycled holder reports
            // the row it currently shows.
            itemView.setOnClickListener(v -> onItemClick(itemView, v));
            itemView.setOnLongClickListener(v -> onItemLongClick(itemView, v));

        }

        private void onItemClick(View parent, View v) {
            final GalbeRioStyle style = (GalbeRioStyle) parent.getTag();
            dispatchClick(style);

        }

        /**
         * Only styles with a non-empty code reach the long-click listener. The event is reported
         * as handled in either case, so no normal click follows it.
         */
        private boolean onItemLongClick(View parent, View v) {
            final GalbeRioStyle style = (GalbeRioStyle) parent.getTag();

            if(!TextUtils.isEmpty(style.getCode())){
                dispatchLongClick(style);
            }

            return true;

        }

    }

}
