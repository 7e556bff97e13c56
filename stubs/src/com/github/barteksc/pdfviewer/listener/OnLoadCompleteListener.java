// Stand-in for AndroidPdfViewer's OnLoadCompleteListener (not served by any registry): told the page count once a
// document is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
