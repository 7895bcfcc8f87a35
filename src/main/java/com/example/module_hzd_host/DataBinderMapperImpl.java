/*
 * Turns a layout resource id and the tag on a layout's root view into a typed binding object for
 * the one layout this module handles, and turns tags and variable ids back into ids and names.
 * getDataBinder first converts the resource id to a small local id through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag before building
 * FragmentReadFoolBindingImpl. Layouts it does not know yield null rather than an error.
 * collectDependencies lists the mappers of other modules so lookups for their layouts can be
 * answered there. All lookup tables are static and filled once, when their class is first loaded.
 */
package com.example.module_hzd_host;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.module_hzd_host.databinding.FragmentReadFoolBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean
     * "not a layout of this module".
     */
    private static final int LAYOUT_FRAGMENTREADFOOL = 1;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_read_fool, LAYOUT_FRAGMENTREADFOOL);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // A resource id that is not in the table gives 0 here and falls through to the null
        // return.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The tag names both the layout and its variant, so a root view without one cannot be
            // matched and is rejected.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_FRAGMENTREADFOOL: {
                    // Only the "_0" variant is accepted; any other tag on a view of this layout
                    // throws instead of returning null.
                    if ("layout/fragment_read_fool_0".equals(tag)) {
                        return new FragmentReadFoolBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_read_fool is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId) {
        // This overload serves layouts whose root is several views; no case below matches, so a
        // known layout returns null once its first view passes the tag check.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Unknown tags give 0, the same value getLayoutId returns for a null tag.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for ids other than 0 and 1.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The initial capacity of 8 matches the eight mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(8);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        result.add(new com.dev.module_zqc_novel_reader.DataBinderMapperImpl());
        result.add(new com.example.module_ui_compose.DataBinderMapperImpl());
        result.add(new com.example.module_zqc_pdf_converter.DataBinderMapperImpl());
        result.add(new com.torvato.lib_ali_login.DataBinderMapperImpl());
        result.add(new com.torvato.lib_base.DataBinderMapperImpl());
        result.add(new com.torvato.module_splash.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "data");
        }
    }

    /**
     * Being a nested holder, its map is built on the first getLayoutId call rather than when the
     * outer class loads.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

        static {
            sKeys.put("layout/fragment_read_fool_0", R.layout.fragment_read_fool);
        }
    }
}
