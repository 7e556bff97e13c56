/*
 * Collects picker settings into one options object through chained setters, each returning this,
 * and turns that object into an options picker on build.
 */
package com.pellalio.vcs;

import android.content.Context;

public class ConfigBuilder {
    private PickerViewOptions config;

    /**
     * The context and selection listener are fixed here. The other option fields keep their
     * initial values until a setter runs.
     */
    public ConfigBuilder(Context context, ItemActionListener listener) {
        config = new PickerViewOptions(1);
        config.context = context;
        config.optionsSelectListener = listener;
    }

    public ConfigBuilder setShowProgress(boolean isShowProgress) {
        config.isOptionEnabled = isShowProgress;
        return this;
    }

    public ConfigBuilder setLayoutRes(int layoutRes, ViewClickListener layoutListener) {
        config.layoutRes = layoutRes;
        config.layoutListener = layoutListener;
        return this;
    }

    public ConfigBuilder setOutSideCancelable(boolean cancelable) {
        config.isOutSideCancelable = cancelable;
        return this;
    }

    /**
     * Takes one flag per wheel, in the order first, second, third; every call overwrites all
     * three.
     */
    public ConfigBuilder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        config.isFirstCyclic = cyclic1;
        config.isSecondCyclic = cyclic2;
        config.isThirdCyclic = cyclic3;
        return this;
    }

    /**
     * Each call passes this builder's single options object, not a copy, to a new OptionsPickerView.
     */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(config);
    }
}
