/*
 * Adds nothing to the generated ActivitySubscribeDiscountBinding it extends, passing both
 * constructor arguments straight to it.
 */
package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import databinding.ActivitySubscribeDiscountBinding;

/**
 * The binding that DataBinderMapperImpl makes for layout activity_subscribe_discount.
 */
public class SubscribeDiscountBinding extends ActivitySubscribeDiscountBinding {
    public SubscribeDiscountBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
