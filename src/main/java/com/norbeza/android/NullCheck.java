package com.norbeza.android;

public abstract class NullCheck {

    /**
     * 空值校验工具
     *
     * @param obj 任意对象
     * @throws ClassCastException 当对象不为NULL时抛出异常
     */
    public static void assertNull(Object obj) {
        // Non-null input throws ClassCastException even though nothing is cast; only null passes.
        if (obj != null) {
            throw new ClassCastException();
        }
    }

}
