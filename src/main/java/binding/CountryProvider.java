package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import databinding.SubscribeBinding;

/**
 * The binding that DataBinderMapperImpl makes for layout activity_subscribe.
 */
public class CountryProvider extends SubscribeBinding {
    public CountryProvider(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
