// Stand-in for AndroidPdfViewer's OnPageScrollListener (not served by any registry): told the current page and how
// far through the document (0..1) the view is scrolled, on every scroll.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
