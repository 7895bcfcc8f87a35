/*
 * Concrete binding for fragment_read_fool that maps the inflated view tree into fields, gives each
 * of the ten tab images a click listener, and turns a click on tab n into setCurrentType(n) on the
 * bound view model. mDirtyFlags records pending work: value 1 marks a new view model, value 2 asks
 * for a full rebind. The constructor ends in invalidateAll, which sets value 2 and calls
 * requestRebind, so the base class will later run executeBindings and attach the listeners. The
 * ten listeners are made once in the constructor and reused on every rebind. Because a click reads
 * mData at the moment it happens, a new view model takes effect without rebinding the views.
 */
package com.example.module_hzd_host.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.module_hzd_host.BR;
import com.example.module_hzd_host.R;
import com.example.module_hzd_host.generated.callback.OnClickListener;
import com.torvato.lib_base.viewModel.BaseViewModel;

public class FragmentReadFoolBindingImpl extends FragmentReadFoolBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that have an id but no binding to their slots, 11 to 16, in the array
     * that mapBindings fills; slot 0 and slots 1 to 10 are the root and the tab images, found by
     * their tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback9;
    /**
     * After construction, every read and write of this field is done under the instance lock, so
     * setData and executeBindings can run on different threads.
     */
    private long mDirtyFlags;
    private final NestedScrollView mboundView0;

    /**
     * No observable fields are tracked (the local field count is 0), so a change inside an
     * observed object never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sViewsWithIds.put(R.id.ivBanner, 11);
        sViewsWithIds.put(R.id.flowTag, 12);
        sViewsWithIds.put(R.id.flowTag2, 13);
        sViewsWithIds.put(R.id.bannerContainer, 14);
        sViewsWithIds.put(R.id.flowTag3, 15);
        sViewsWithIds.put(R.id.flowTag4, 16);
    }

    public FragmentReadFoolBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 17 is the number of slots, 0 to 16, that mapBindings fills with views from the tree
        // under root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private FragmentReadFoolBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // ivTab n comes from slot n (ivTab10 from slot 10), matching callback number n below.
        super(bindingComponent, root, 0, (FrameLayout) bindings[14], (Flow) bindings[12], (Flow) bindings[13], (Flow) bindings[15], (Flow) bindings[16], (ImageView) bindings[11], (ImageView) bindings[1], (ImageView) bindings[10], (ImageView) bindings[2], (ImageView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[5], (ImageView) bindings[6], (ImageView) bindings[7], (ImageView) bindings[8], (ImageView) bindings[9]);
        // Sets every bit, but invalidateAll at the end of the constructor replaces this with 2.
        this.mDirtyFlags = -1L;
        // Clears the layout tags that mapBindings used to find the bound views.
        this.ivTab1.setTag(null);
        this.ivTab10.setTag(null);
        this.ivTab2.setTag(null);
        this.ivTab3.setTag(null);
        this.ivTab4.setTag(null);
        this.ivTab5.setTag(null);
        this.ivTab6.setTag(null);
        this.ivTab7.setTag(null);
        this.ivTab8.setTag(null);
        this.ivTab9.setTag(null);
        this.mboundView0 = (NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view so that the binding can later be found from the
        // view.
        setRootTag(root);
        // Each listener carries its tab number as a source id, which _internalCallbackOnClick
        // receives on a click; creation order does not matter.
        this.mCallback8 = new OnClickListener(this, 8);
        this.mCallback6 = new OnClickListener(this, 6);
        this.mCallback4 = new OnClickListener(this, 4);
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback10 = new OnClickListener(this, 10);
        this.mCallback9 = new OnClickListener(this, 9);
        this.mCallback7 = new OnClickListener(this, 7);
        this.mCallback5 = new OnClickListener(this, 5);
        this.mCallback3 = new OnClickListener(this, 3);
        this.mCallback1 = new OnClickListener(this, 1);
        // Schedules the first binding pass, which is the one that attaches the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR drops a pending value 1; for example, flags of 1 become 2,
            // and executeBindings reacts only to value 2 anyway.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings clears the flags.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id returns false so the caller knows this layout does not declare it;
        // a value that is not a BaseViewModel throws ClassCastException in the cast.
        if (BR.data != variableId) {
            return false;
        }
        setData((BaseViewModel) variable);
        return true;
    }

    @Override
    public void setData(BaseViewModel Data) {
        this.mData = Data;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        // Tells observers of this binding that BR.data changed, then asks for a binding pass.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags in one locked step means a setData that arrives during
            // this pass sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        BaseViewModel baseViewModel = this.mData;
        // Listeners are attached only on a full rebind; a setData alone leaves flags at 1, and 2 &
        // 1 is 0, so the views are left untouched.
        if ((2 & dirtyFlags) != 0) {
            this.ivTab1.setOnClickListener(this.mCallback1);
            this.ivTab10.setOnClickListener(this.mCallback10);
            this.ivTab2.setOnClickListener(this.mCallback2);
            this.ivTab3.setOnClickListener(this.mCallback3);
            this.ivTab4.setOnClickListener(this.mCallback4);
            this.ivTab5.setOnClickListener(this.mCallback5);
            this.ivTab6.setOnClickListener(this.mCallback6);
            this.ivTab7.setOnClickListener(this.mCallback7);
            this.ivTab8.setOnClickListener(this.mCallback8);
            this.ivTab9.setOnClickListener(this.mCallback9);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Source id n calls setCurrentType(n) on the current view model; with no view model set,
        // the click does nothing.
        switch (sourceId) {
            case 1:
                BaseViewModel baseViewModel = this.mData;
                if (baseViewModel != null) {
                    baseViewModel.setCurrentType(1);
                    return;
                }
                return;
            case 2:
                BaseViewModel baseViewModel2 = this.mData;
                if (baseViewModel2 != null) {
                    baseViewModel2.setCurrentType(2);
                    return;
                }
                return;
            case 3:
                BaseViewModel baseViewModel3 = this.mData;
                if (baseViewModel3 != null) {
                    baseViewModel3.setCurrentType(3);
                    return;
                }
                return;
            case 4:
                BaseViewModel baseViewModel4 = this.mData;
                if (baseViewModel4 != null) {
                    baseViewModel4.setCurrentType(4);
                    return;
                }
                return;
            case 5:
                BaseViewModel baseViewModel5 = this.mData;
                if (baseViewModel5 != null) {
                    baseViewModel5.setCurrentType(5);
                    return;
                }
                return;
            case 6:
                BaseViewModel baseViewModel6 = this.mData;
                if (baseViewModel6 != null) {
                    baseViewModel6.setCurrentType(6);
                    return;
                }
                return;
            case 7:
                BaseViewModel baseViewModel7 = this.mData;
                if (baseViewModel7 != null) {
                    baseViewModel7.setCurrentType(7);
                    return;
                }
                return;
            case 8:
                BaseViewModel baseViewModel8 = this.mData;
                if (baseViewModel8 != null) {
                    baseViewModel8.setCurrentType(8);
                    return;
                }
                return;
            case 9:
                BaseViewModel baseViewModel9 = this.mData;
                if (baseViewModel9 != null) {
                    baseViewModel9.setCurrentType(9);
                    return;
                }
                return;
            case 10:
                BaseViewModel baseViewModel10 = this.mData;
                if (baseViewModel10 != null) {
                    baseViewModel10.setCurrentType(10);
                    return;
                }
                return;
            // Ids outside 1 to 10 are ignored; the constructor creates listeners only for 1 to 10.
            default:
                return;
        }
    }
}
