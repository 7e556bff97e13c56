// Stand-in for androidx.databinding (the data-binding runtime of the Android Gradle plug-in; not served by any
// registry): the base type DataBinderMapper hands out.
package androidx.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding implements ViewBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
