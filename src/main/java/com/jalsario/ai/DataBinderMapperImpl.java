/*
 * Maps this module's layout ids to their generated data binding classes. layoutIdMap turns the two
 * subscribe layouts into local indices 1 and 2. getDataBinder checks the root view's tag against
 * the expected layout tag and builds the matching binding. Unknown layouts give null.
 * collectDependencies names the base adapters mapper and the com.melmemex.optional mapper, so
 * their layouts are covered as well.
 */
package com.jalsario.ai;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.CountryProvider;
import binding.SubscribeDiscountBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

      /**
       * SparseIntArray.get returns 0 for a missing key, which is why the local indices start at 1
       * and 0 means the layout is not handled here.
       */
      private static final SparseIntArray layoutIdMap =  new SparseIntArray(2);

      static {
        layoutIdMap.put(R.layout.activity_subscribe, 1);
            layoutIdMap.put(R.layout.activity_subscribe_discount, 2);
      }

      @Override
      public List<DataBinderMapper> collectDependencies() {
            ArrayList<DataBinderMapper> result = new ArrayList<>(2);
            result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
            result.add(new com.melmemex.optional.DataBinderMapperImpl());
            return result;
      }

    @Override
      public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
            // For example, R.layout.activity_subscribe gives 1, and any layout not in the map
            // gives 0, so the method returns null.
            int localizedLayoutId = layoutIdMap.get(layoutId);
            if(localizedLayoutId > 0) {
                  final Object tag = view.getTag();
                  if(tag == null) {
                        throw new RuntimeException("view must have a tag");
                  }
                    switch(localizedLayoutId) {
                        case  1: {
                            // The tag must match exactly; the binding class built for
                            // activity_subscribe is CountryProvider.
                            if ("layout/activity_subscribe_0".equals(tag)) {
                                return new CountryProvider(bindingComponent, view);
                            }
                            // A known layout whose tag does not match throws instead of returning
                            // null.
                            throw new IllegalArgumentException("The tag for activity_subscribe is invalid. Received: " + tag);
                        }
                        case  2: {
                            if ("layout/activity_subscribe_discount_0".equals(tag)) {
                                return new SubscribeDiscountBinding(bindingComponent, view);
                            }
                            throw new IllegalArgumentException("The tag for activity_subscribe_discount is invalid. Received: " + tag);
                        }
                  }
            }
            return null;
      }

      @Override
      public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
            if(views == null || views.length == 0) {
                    return null;}
            int localizedLayoutId = layoutIdMap.get(layoutId);
            if(localizedLayoutId > 0) {
                    if(views[0].getTag() == null) {
                        throw new RuntimeException("view must have a tag");
                  }
            }
            return null;
      }

}
