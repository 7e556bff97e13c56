/*
 * Single global switch, parsed when the class loads rather than a compile-time constant; always
 * true.
 */
package com.pellalio.vcs;

public final class FeatureFlags {

  public static final boolean enabled = Boolean.parseBoolean("true");
}
