/*
 * Interface with no members, so implementing it adds no methods.
 */
package com.pellalio.vcs;

public interface EmptyMarker {
}
