/*
 * Holds the views of the discount offer layout, each looked up by id once when the binding is
 * built. inflate builds a fresh copy of that layout and gets the concrete binding for it from the
 * app's binder mapper.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalsario.ai.DataBinderMapperImpl;
import com.jalsario.ai.R;
import com.jalsario.ai.photo.widgets.StrikeLineTextView;

/**
 * Binding of layout activity_subscribe_discount (the discount offer): its views by id.
 */
public abstract class ActivitySubscribeDiscountBinding extends ViewDataBinding {
    public final View closeButton;
    public final StrikeLineTextView monthPriceText;
    public final View purchaseButton;
    public final StrikeLineTextView yearPriceText;

    protected ActivitySubscribeDiscountBinding(DataBindingComponent bindingComponent, View root) {
        // The third argument, 0, is the number of observable local fields this binding tracks.
        super(bindingComponent, root, 0);
        // findViewById returns null when the id is absent from the layout, so any of these fields
        // can be null.
        closeButton = root.findViewById(R.id.iv_close_discount);
        monthPriceText = root.findViewById(R.id.month_price_text);
        purchaseButton = root.findViewById(R.id.purchase_button);
        yearPriceText = root.findViewById(R.id.year_price_text);
    }

    public static ActivitySubscribeDiscountBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the caller must place the root view
        // itself.
        View root = inflater.inflate(R.layout.activity_subscribe_discount, null, false);
        // The cast relies on the mapper returning a subclass of this binding for this layout id;
        // otherwise it throws ClassCastException.
        return (ActivitySubscribeDiscountBinding) new DataBinderMapperImpl()
                .getDataBinder(null, root, R.layout.activity_subscribe_discount);
    }
}
