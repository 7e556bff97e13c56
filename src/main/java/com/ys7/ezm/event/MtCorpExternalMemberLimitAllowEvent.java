/*
 * Marker event with no fields; its type alone is the signal.
 */
package com.ys7.ezm.event;

public class MtCorpExternalMemberLimitAllowEvent {
}
