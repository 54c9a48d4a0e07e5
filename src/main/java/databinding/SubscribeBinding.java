/*
 * Holds the views of the paywall layout: plan options, price and offer texts, a video view with a
 * placeholder, purchase and close controls, and two text links. Every field is found by id once in
 * the constructor. inflate builds the layout without a parent and asks the app's binder mapper for
 * the concrete binding, which runs that constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalsario.ai.DataBinderMapperImpl;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.videoview.TextureVideoView;

/**
 * Binding of layout activity_subscribe (the paywall): its views by id.
 */
public abstract class SubscribeBinding extends ViewDataBinding {
    /**
     * Fields typed View offer only generic view calls; the TextView fields also take text, and
     * playerView is the video view.
     */
    public final View closeButton;
    public final View ivVideoPlaceholder;
    public final View llPurchase;
    public final View optionMonth;
    /**
     * Unlike the other option fields, this one is a TextView, so its text can be set directly.
     */
    public final TextView optionOfferWeek;
    public final View optionWeek;
    public final View optionYear;
    public final TextureVideoView playerView;
    public final View rlBuy;
    public final View rlCycle;
    public final View rlRoot;
    public final TextView tvBuy;
    public final TextView tvManyPrice;
    public final TextView tvOfferTip;
    public final TextView tvOfferWeek;
    public final TextView tvOfferYear;
    public final TextView tvPriceTip;
    public final TextView tvPriceTip2;
    public final TextView tvPrivacy;
    public final TextView tvRecommended;
    public final TextView tvTerms;
    public final TextView tvTimeLeft;
    public final TextView tvTitle;
    public final TextView tvYearPrice;

    /**
     * A lookup whose id is missing from the layout leaves its field null instead of failing here.
     */
    protected SubscribeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The id subscribe_close does not follow the field name, so renaming the id in the layout
        // means changing this line.
        closeButton = root.findViewById(R.id.subscribe_close);
        ivVideoPlaceholder = root.findViewById(R.id.iv_video_placeholder);
        llPurchase = root.findViewById(R.id.ll_purchase);
        optionMonth = root.findViewById(R.id.option_month);
        optionOfferWeek = root.findViewById(R.id.option_offer_week);
        optionWeek = root.findViewById(R.id.option_week);
        optionYear = root.findViewById(R.id.option_year);
        // The generic findViewById casts on assignment, so a different view type at player_view
        // throws ClassCastException while the binding is built.
        playerView = root.findViewById(R.id.player_view);
        rlBuy = root.findViewById(R.id.rl_buy);
        rlCycle = root.findViewById(R.id.rl_cycle);
        rlRoot = root.findViewById(R.id.rl_root);
        tvBuy = root.findViewById(R.id.tv_buy);
        tvManyPrice = root.findViewById(R.id.tv_many_price);
        tvOfferTip = root.findViewById(R.id.tv_offer_tip);
        tvOfferWeek = root.findViewById(R.id.tv_offer_week);
        tvOfferYear = root.findViewById(R.id.tv_offer_year);
        tvPriceTip = root.findViewById(R.id.tv_price_tip);
        tvPriceTip2 = root.findViewById(R.id.tv_price_tip2);
        tvPrivacy = root.findViewById(R.id.tv_privacy);
        tvRecommended = root.findViewById(R.id.tv_recommended);
        tvTerms = root.findViewById(R.id.tv_terms);
        tvTimeLeft = root.findViewById(R.id.tv_time_left);
        tvTitle = root.findViewById(R.id.tv_title);
        tvYearPrice = root.findViewById(R.id.tv_year_price);
    }

    public static SubscribeBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout_ attributes of the root element are not turned into
        // layout params until the view is attached somewhere.
        View root = inflater.inflate(R.layout.activity_subscribe, null, false);
        // The cast assumes the mapper maps this layout id to a subclass of this binding.
        return (SubscribeBinding) new DataBinderMapperImpl().getDataBinder(null, root, R.layout.activity_subscribe);
    }
}
