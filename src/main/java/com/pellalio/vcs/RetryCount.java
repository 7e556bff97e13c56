package com.pellalio.vcs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How many times RetryInterceptor may send a Retrofit method's request, read at runtime by
 * OkHttpUtils.getRetryCount: 0 (no annotation) sends it once without retry, -1 without limit.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RetryCount {
    long value();
}
