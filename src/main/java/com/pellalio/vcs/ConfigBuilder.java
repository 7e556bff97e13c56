package com.pellalio.vcs;

import android.content.Context;

/**
 * Fluent builder over a single PickerViewOptions instance. Every setter returns this.
 */
public class ConfigBuilder {
    private PickerViewOptions config;

    /**
     * The context and selection listener are fixed here. The setters below change only the
     * remaining options.
     */
    public ConfigBuilder(Context context, c8 listener) {
        config = new PickerViewOptions(1);
        config.context = context;
        config.selectListener = listener;
    }

    public ConfigBuilder setShowProgress(boolean isShowProgress) {
        config.showProgress = isShowProgress;
        return this;
    }

    public ConfigBuilder setSelection(int selection, ViewClickListener viewClickListener) {
        config.selection = selection;
        config.viewClickListener = viewClickListener;
        return this;
    }

    public ConfigBuilder setCancelable(boolean cancelable) {
        config.cancelable = cancelable;
        return this;
    }

    public ConfigBuilder setFlags(boolean canceledDialog, boolean showTitle, boolean cycle) {
        config.canceledDialog = canceledDialog;
        config.showTitle = showTitle;
        config.cycle = cycle;
        return this;
    }

    /**
     * Each call passes this builder's single options object, not a copy, to a new m8.
     */
    public <T> m8<T> build() {
        return new m8<>(config);
    }
}
