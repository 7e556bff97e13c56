/*
 * Pairs one non-null Conf with one non-null Room as a single immutable response.
 */
package com.ys7.ezm.http.response.bean

data class HyperLinkMeetBean(
    val conf: Conf,
    val room: Room
)
