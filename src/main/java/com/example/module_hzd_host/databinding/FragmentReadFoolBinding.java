/*
 * Typed binding for the fragment_read_fool layout, exposing its banner container, four Flow
 * helpers, banner image and ten tab images as final fields, plus a bindable BaseViewModel in
 * mData. The static inflate and bind factories go through ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.fragment_read_fool, which reach the module's mapper and
 * return the concrete subclass; each factory casts that result to this type. Overloads without a
 * component pass DataBindingUtil.getDefaultComponent(). Storing the view model and scheduling a
 * rebind are left to the subclass through setData.
 */
package com.example.module_hzd_host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.example.module_hzd_host.R;
import com.torvato.lib_base.viewModel.BaseViewModel;

public abstract class FragmentReadFoolBinding extends ViewDataBinding {
    public final FrameLayout bannerContainer;
    public final Flow flowTag;
    public final Flow flowTag2;
    public final Flow flowTag3;
    public final Flow flowTag4;
    public final ImageView ivBanner;
    public final ImageView ivTab1;
    public final ImageView ivTab10;
    public final ImageView ivTab2;
    public final ImageView ivTab3;
    public final ImageView ivTab4;
    public final ImageView ivTab5;
    public final ImageView ivTab6;
    public final ImageView ivTab7;
    public final ImageView ivTab8;
    public final ImageView ivTab9;
    @Bindable
    protected BaseViewModel mData;

    /**
     * Implementations must store the model in mData, because getData reads only that field.
     */
    public abstract void setData(BaseViewModel baseViewModel);

    /**
     * _localFieldCount is how many observable fields the base class tracks. The view arguments are
     * matched by name rather than by slot, so ivTab10 comes second here and a subclass must pass
     * each view in this exact order.
     */
    protected FragmentReadFoolBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout bannerContainer, Flow flowTag, Flow flowTag2, Flow flowTag3, Flow flowTag4, ImageView ivBanner, ImageView ivTab1, ImageView ivTab10, ImageView ivTab2, ImageView ivTab3, ImageView ivTab4, ImageView ivTab5, ImageView ivTab6, ImageView ivTab7, ImageView ivTab8, ImageView ivTab9) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bannerContainer = bannerContainer;
        this.flowTag = flowTag;
        this.flowTag2 = flowTag2;
        this.flowTag3 = flowTag3;
        this.flowTag4 = flowTag4;
        this.ivBanner = ivBanner;
        this.ivTab1 = ivTab1;
        this.ivTab10 = ivTab10;
        this.ivTab2 = ivTab2;
        this.ivTab3 = ivTab3;
        this.ivTab4 = ivTab4;
        this.ivTab5 = ivTab5;
        this.ivTab6 = ivTab6;
        this.ivTab7 = ivTab7;
        this.ivTab8 = ivTab8;
        this.ivTab9 = ivTab9;
    }

    public BaseViewModel getData() {
        return this.mData;
    }

    public static FragmentReadFoolBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component, so views are built exactly as in the four-argument
        // form.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentReadFoolBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot false, root only supplies layout parameters and the caller must add
        // the returned root view itself.
        return (FragmentReadFoolBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_read_fool, root, attachToRoot, component);
    }

    public static FragmentReadFoolBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentReadFoolBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and does not attach, so the root view gets no layout parameters
        // from a container.
        return (FragmentReadFoolBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_read_fool, null, false, component);
    }

    public static FragmentReadFoolBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentReadFoolBinding bind(View view, Object component) {
        // The view must be an inflated fragment_read_fool root carrying its layout tag; otherwise
        // the mapper throws or returns null.
        return (FragmentReadFoolBinding) ViewDataBinding.bind(component, view, R.layout.fragment_read_fool);
    }
}
