package androidx.databinding;

/**
 * Generated into every app by the data-binding compiler (one getter per @BindingAdapter instance
 * class). This app's adapters are all static, so it has no getter.
 */
public interface DataBindingComponent {
}
