/*
 * Resolves data binding layouts and binding ids for this module, which registers no layouts of its
 * own. The tag table and layout-id map are empty, so both binder lookups end in null and every tag
 * resolves to 0, while the only binding id known is 0, named "_all". Lookups the module cannot
 * answer are left to the base-adapters mapper it lists as a dependency.
 */
package com.ys7.ezm;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);

    public DataBinderMapperImpl() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get yields 0 for an absent key, and the table is empty, so the tag check
        // never runs and null is returned.
        int localizedLayoutId = tagRequiredLayouts.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }

        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read.
        if (views != null && views.length != 0) {
            int localizedLayoutId = tagRequiredLayouts.get(layoutId);
            if (localizedLayoutId > 0) {
                Object tag = views[0].getTag();
                if (tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        } else {
            Integer tmpVal = ((Integer) DataBinderMapperImpl.LayoutIds.identifierLayoutId.get(tag));
            // A tag absent from the empty map gives 0, the same as a null tag.
            return tmpVal == null ? 0 : tmpVal.intValue();
        }
    }

    public String convertBrIdToString(int localizedId) {
        // Ids other than 0 give null.
        String localizedName = DataBinderMapperImpl.BrIds.identifierName.get(localizedId);
        return localizedName;
    }

    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutIds {
        private static final HashMap<String, Integer> identifierLayoutId = new HashMap(0);

        private LayoutIds() {
        }
    }

    private static class BrIds {
        private static final SparseArray<String> identifierName = new SparseArray(1);

        static {
            identifierName.put(0, "_all");
        }

        private BrIds() {
        }
    }
}
