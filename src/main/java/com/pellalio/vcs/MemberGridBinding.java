/*
 * Wraps a root that is itself the member grid. There are no child lookups, and rootView and
 * gridView are the same object.
 */
package com.pellalio.vcs;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.ys7.ezm.ui.widget.grid.MemberGridView;

public final class MemberGridBinding implements ViewBinding {

    private final MemberGridView rootView;
    public final MemberGridView gridView;

    private MemberGridBinding(
            MemberGridView rootView,
            MemberGridView gridView
    ) {
        this.rootView = rootView;
        this.gridView = gridView;
    }

    @Override
    public MemberGridView getRoot() {
        return rootView;
    }

    /**
     * A null root throws NullPointerException with the message rootView; a root of any other type
     * fails the cast.
     */
    public static MemberGridBinding bind(View rootView) {
        if (rootView == null) throw new NullPointerException("rootView");

        MemberGridView grid = (MemberGridView) rootView;
        return new MemberGridBinding(grid, grid);
    }
}
