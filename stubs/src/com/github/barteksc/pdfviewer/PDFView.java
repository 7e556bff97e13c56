// Stand-in for AndroidPdfViewer's PDFView (not served by any registry): a view that shows a PDF file page after page
// and scrolls through it. fromFile(..) starts a configuration; load() reads the file, finds its page count from the
// PDF's page tree, reports it to the load listener, and reports the page and offset to the scroll listener as the
// user drags. The stand-in has no PDF renderer: each page is drawn as a blank sheet with its number.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each page is sized to fill the whole view, and the page count comes from a regular expression
 * over the file's bytes. The library instead renders real page content, keeps page aspect ratios,
 * and supports zoom and fling, none of which this stub has.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final Pattern PAGES_COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private boolean swipeEnabled = true;
    private boolean horizontal;
    private float scroll;
    private float lastTouch;
    private OnPageScrollListener scrollListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Counts the pages of a PDF: the largest /Count of its page-tree nodes, else the number of page objects. */
    static int countPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return -1;
        }
        int count = 0;
        Matcher m = PAGES_COUNT.matcher(text);
        while (m.find()) {
            count = Math.max(count, Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
        }
        if (count == 0) {
            Matcher p = PAGE.matcher(text);
            while (p.find()) {
                count++;
            }
        }
        return count;
    }

    private int pageSize() {
        return horizontal ? getWidth() : getHeight();
    }

    private void scrollTo(float position) {
        float max = Math.max(0, (float) pageSize() * pageCount - pageSize());
        scroll = Math.max(0, Math.min(max, position));
        invalidate();
        if (scrollListener != null && pageSize() > 0) {
            scrollListener.onPageScrolled((int) (scroll / pageSize()), max == 0 ? 0 : scroll / max);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        float at = horizontal ? event.getX() : event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            scrollTo(scroll + lastTouch - at);
        }
        lastTouch = at;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = pageSize();
        if (size <= 0) {
            return;
        }
        paint.setTextSize(Math.max(12, getWidth() / 20f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < pageCount; i++) {
            float start = i * (float) size - scroll;
            if (start + size < 0 || start > size) {
                continue;
            }
            float left = horizontal ? start : 0;
            float top = horizontal ? 0 : start;
            float right = horizontal ? start + size : getWidth();
            float bottom = horizontal ? getHeight() : start + size;
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(left + 8, top + 8, right - 8, bottom - 8, paint);
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left + 8, top + 8, right - 8, bottom - 8, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText((i + 1) + " / " + pageCount, (left + right) / 2, (top + bottom) / 2, paint);
        }
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageScrollListener onPageScrollListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Double tap zooms in the library; the stand-in does not zoom. */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        /** Annotations are drawn with the page content in the library; the stand-in draws no content. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener onPageScrollListener) {
            this.onPageScrollListener = onPageScrollListener;
            return this;
        }

        public void load() {
            int pages;
            try {
                // The file is read and counted on the calling thread before load() returns,
                // whereas the library decodes the document in the background and calls
                // loadComplete later.
                pages = countPages(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                // An unreadable file is only logged here, as is a non-PDF file below. The library
                // hands load errors to an onError listener, which this stub lacks.
                Log.e(TAG, "cannot read " + file, e);
                return;
            }
            if (pages < 0) {
                Log.e(TAG, "not a PDF: " + file);
                return;
            }
            pageCount = pages;
            swipeEnabled = enableSwipe;
            horizontal = swipeHorizontal;
            scrollListener = onPageScrollListener;
            scroll = 0;
            invalidate();
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pages);
            }
        }
    }
}
