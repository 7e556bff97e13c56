/*
 * Host-supplied hook kept by VCSLoggerManager. Each method takes a log, metric or redirect model
 * and returns a model of the same type.
 */
package com.pellalio.vcs.log;

public interface VCSLoggerManagerListener {
    VCSLoggerItemModel onLoggerExpand(VCSLoggerItemModel item);

    VCSMetricItemModel onMetricExpand(VCSMetricItemModel item);

    VCSRedirectItemModel onRedirectExpand(VCSRedirectItemModel item);
}
