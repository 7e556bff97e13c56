// Stand-in for the uni-app host's (Weex) WXComponentProp annotation (not served by any registry): marks the setter
// the host calls when the page sets the component attribute of that name.
package com.taobao.weex.ui.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WXComponentProp {
    String name();
}
