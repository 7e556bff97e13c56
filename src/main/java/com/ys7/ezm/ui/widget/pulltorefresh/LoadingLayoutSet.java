/*
 * Gathers loading layouts without duplicates; add skips null.
 */
package com.ys7.ezm.ui.widget.pulltorefresh;

import java.util.HashSet;

public class LoadingLayoutSet {

	private final HashSet<LoadingLayout> layouts = new HashSet<LoadingLayout>();
	
	LoadingLayoutSet() {
		
	}
	
	public void add(final LoadingLayout layout) {
		if (null != layout) {
			layouts.add(layout);
		}
	}
	
}
