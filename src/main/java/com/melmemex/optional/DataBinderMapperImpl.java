/*
 * Data binding mapper for a module that has no bound layouts of its own. layoutIdMap is never
 * filled, so every lookup gets 0 and both getDataBinder methods return null. The array version
 * first returns null for a null or empty array. collectDependencies links only the base adapters
 * mapper.
 */
package com.melmemex.optional;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

      /**
       * Created with capacity 0 and never filled, so get always returns the default 0.
       */
      private static final SparseIntArray layoutIdMap =  new SparseIntArray(0);

      @Override
      public List<DataBinderMapper> collectDependencies() {
            ArrayList<DataBinderMapper> result = new ArrayList<>(1);
            result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
            return result;
      }

    @Override
      public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
            int localizedLayoutId = layoutIdMap.get(layoutId);
            if(localizedLayoutId > 0) {
                  final Object tag = view.getTag();
                  if(tag == null) {
                        throw new RuntimeException("view must have a tag");
                  }
            }
            return null;
      }

      @Override
      public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
            // A null or empty array returns null before the map is read.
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
