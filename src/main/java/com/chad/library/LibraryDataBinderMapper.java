/*
 * Answers the data-binding framework's queries for this library from static lookup tables. The
 * layout tables hold no entries, so binder requests return null and tag lookups return 0. The only
 * binding id with a name is 0, and one dependency mapper is reported.
 */
package com.chad.library;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class LibraryDataBinderMapper extends DataBinderMapper {

  /**
   * This table has no entries, so get() returns the default 0 for every layout id and the tag
   * checks below never run.
   */
  private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, which is also the result for any tag, because the layouts map is
    // empty.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layouts.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 gives "_all". Any other id is absent from the array, so the result is null.
    String tmpVal = InnerBrLookup.brNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty arrays return null before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Trying to find a localized layout id
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  private static class InnerBrLookup {
    static final android.util.SparseArray<String> brNames = new android.util.SparseArray<String>(1);
    static {
      brNames.put(0, "_all");
    }
  }

  private static class LayoutIdLookup {
    static final java.util.HashMap<String, Integer> layouts = new java.util.HashMap<String, Integer>(0);
  }
}
