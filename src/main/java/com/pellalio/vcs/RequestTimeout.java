package com.pellalio.vcs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A Retrofit method's own time limit, read at runtime by OkHttpUtils.getRequestTimeout; 0 (no
 * annotation) means the client's default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestTimeout {
    long value();
}
