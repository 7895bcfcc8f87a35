/*
 * View binding for the conversion activity layout. inflate builds the view tree, and bind finds
 * the banner FrameLayout and the ComposeView under the root and keeps them in final fields, next
 * to the ConstraintLayout root that getRoot returns.
 */
package com.example.module_zqc_pdf_converter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.module_zqc_pdf_converter.R;

public final class ActivityConversionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout bannerContainer;

    @NonNull
    public final ComposeView conversionComposeView;

    private ActivityConversionBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull FrameLayout bannerContainer,
                                      @NonNull ComposeView conversionComposeView) {
        this.rootView = rootView;
        this.bannerContainer = bannerContainer;
        this.conversionComposeView = conversionComposeView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityConversionBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes have no container to be resolved against.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityConversionBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // The inflater is told not to attach, so it returns the layout's own root rather than the
        // parent, which is what bind needs. Attaching is done by hand afterwards, and that path
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_conversion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityConversionBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the view it was looking
        // for. The exception therefore names the first absent view, and bannerContainer is checked
        // before the ComposeView.
        missingId:
        {
            id = R.id.bannerContainer;
            FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerContainer == null) {
                break missingId;
            }

            id = R.id.conversion_composeView;
            ComposeView conversionComposeView = ViewBindings.findChildViewById(rootView, id);
            if (conversionComposeView == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
            return new ActivityConversionBinding((ConstraintLayout) rootView, bannerContainer,
                    conversionComposeView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
