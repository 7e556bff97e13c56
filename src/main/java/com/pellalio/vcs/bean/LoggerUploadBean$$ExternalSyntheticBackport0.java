package com.pellalio.vcs.bean;

/**
 * This class has no fields or methods, so it carries no state.
 */
public final class LoggerUploadBean$$ExternalSyntheticBackport0 {
}
