/*
 * Links one dto class to the layout and holder class used to show it.
 */
package com.ys7.ezm.ui.widget.rvbase

import kotlin.reflect.KClass

data class DtoStyle(
    var dtoClazz: KClass<out BaseDto<*>>,
    var layoutId: Int,
    var holderClazz: KClass<out BaseHolder<*>>
)
