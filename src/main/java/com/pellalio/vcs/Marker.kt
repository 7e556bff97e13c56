/*
 * Declares an empty interface; it has no members to implement.
 */
package com.pellalio.vcs

interface Marker
