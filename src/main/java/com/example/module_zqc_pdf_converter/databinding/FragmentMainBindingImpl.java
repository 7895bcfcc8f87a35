/*
 * Connects FragmentMainBinding to its inflated views. The public constructor gathers the root and
 * the two views listed in sViewsWithIds into a three-slot array, and the private constructor
 * passes slots 1 and 2 on as bannerContainer and mainFragmentComposeView. Its only state is one
 * mDirtyFlags word guarded by this object's lock: invalidateAll and setData make it nonzero and
 * request a rebind, hasPendingBindings tests it, and executeBindings zeroes it.
 * FragmentConversionRecordBindingImpl has the same arrangement with the same two ids.
 */
package com.example.module_zqc_pdf_converter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.module_zqc_pdf_converter.BR;
import com.example.module_zqc_pdf_converter.R;
import com.torvato.lib_base.viewModel.BaseViewModel;

/**
 * The layout fragment_main binds no expression: the data variable is only held.
 */
public class FragmentMainBindingImpl extends FragmentMainBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 0 is the tagged root; slots 1 and 2 hold the views found by id.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each id maps to its slot in the array that mapBindings fills.
    sViewsWithIds.put(R.id.bannerContainer, 1);
    sViewsWithIds.put(R.id.mainFragment_composeView, 2);
  }

  /**
   * Starts all bits dirty; the constructor's invalidateAll then sets it to 2.
   */
  private long mDirtyFlags = -1L;

  public FragmentMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root at 0 and the two id-mapped views at 1 and 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 0 local fields because nothing observable is tracked; a view of another type throws
    // on the cast.
    super(bindingComponent, root, 0, (FrameLayout) bindings[1], (ComposeView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Queues the first binding pass as soon as the binding exists.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs; executeBindings treats every nonzero value the same.
      mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any variable id other than BR.data returns false, meaning this layout does not declare it.
    if (BR.data != variableId) {
      return false;
    }
    // Throws ClassCastException for a non-null object that is not a BaseViewModel.
    setData((BaseViewModel) variable);
    return true;
  }

  @Override
  public void setData(@Nullable BaseViewModel data) {
    // mData is written outside the lock; only the flag update is synchronized.
    this.mData = data;
    synchronized (this) {
      mDirtyFlags |= 1;
    }
    // Lets observers of getData see the new value.
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With no local fields registered, field changes never call for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Only clears the pending state; no view is written.
      mDirtyFlags = 0L;
    }
  }
}
