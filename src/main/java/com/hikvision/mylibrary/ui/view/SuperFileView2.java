/*
 * A frame layout that stacks three full-size children: a PDF viewer, a centred status text and a
 * watermark overlay that starts hidden. Later children draw above earlier ones, so the text covers
 * the PDF until it is hidden and the watermark sits on top of both. show hands this view to a
 * registered listener, which can then call displayFile. displayFile loads a file into the PDF
 * viewer, picks the swipe direction from an orientation string, and forwards the page count and
 * scroll events to the caller's InitPDFCallBack.
 */
package com.hikvision.mylibrary.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.hikvision.mylibrary.OfficeOnlineView;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.util.Objects;

public class SuperFileView2 extends FrameLayout {
    private static String TAG = "返回数据";
    private Context context;
    private OnGetFilePathListener mOnGetFilePathListener;
    private PDFView mTbsReaderView;
    private TextView textView;
    private JSCallback callback;
    private int saveTime = -1;
    private WaterMarkView WaterMarkView;


    public JSCallback getCallback() {
        return callback;
    }

    public void setCallback(JSCallback callback) {
        this.callback = callback;
    }



    public SuperFileView2(Context paramContext) {
        this(paramContext, null);
    }

    public SuperFileView2(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    /**
     * Children are added in this order so they draw bottom to top: PDF, then text, then watermark.
     * A width and height of -1 is MATCH_PARENT, so each child fills the whole frame.
     */
    public SuperFileView2(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.mTbsReaderView = new PDFView(paramContext,paramAttributeSet);
        addView(this.mTbsReaderView, new LinearLayout.LayoutParams(-1, -1));
        this.textView = new TextView(paramContext);
        // This placeholder stays visible over the PDF until hideText or setText changes it.
        textView.setText("插件加载中....");
        this.textView.setGravity(Gravity.CENTER);
        addView(this.textView, new LinearLayout.LayoutParams(-1, -1));
        this.WaterMarkView = new WaterMarkView(paramContext, paramAttributeSet);
        this.WaterMarkView.setVisibility(View.GONE);
        addView(this.WaterMarkView, new LinearLayout.LayoutParams(-1, -1));
        this.context = paramContext;
    }


    public void setOnGetFilePathListener(OnGetFilePathListener OnGetFilePathListener) {
        this.mOnGetFilePathListener = OnGetFilePathListener;
    }

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView2 SuperFileView2);
    }


    /**
     * If the file is null or its path string is empty, the method only logs and returns, and
     * initPDFCallBack is never called.
     */
    public void displayFile(File paramFile, String orientation, final OfficeOnlineView.InitPDFCallBack initPDFCallBack) {
        if (paramFile == null || TextUtils.isEmpty(paramFile.toString())) {
            Log.d(TAG, "文件路径无效！");
            return;
        }
        // The temp directory is created only when it is missing. If mkdir fails, the failure is
        // only logged and loading still goes on.
        File file = new File("/storage/emulated/0/TbsReaderTemp");
        if (!file.exists()) {
            Log.d(TAG, "准备创建/storage/emulated/0/TbsReaderTemp！！");
            Boolean bool = file.mkdir();
            if (!bool) {
                Log.d(TAG, "创建/storage/emulated/0/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        Log.d(TAG+"displayFile", paramFile.toString());
        bundle.putString("filePath", paramFile.toString());
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
        if (mTbsReaderView != null) {
            // Objects.equals handles null, and the match is exact and case-sensitive. "horizontal"
            // gives horizontal swiping, while null or "Horizontal" gives vertical swiping.
            boolean horizontal = Objects.equals(orientation, "horizontal");
            mTbsReaderView.fromFile(paramFile)
                    .enableSwipe(true)
                    .swipeHorizontal(horizontal)
                    .enableDoubletap(true)
                    .enableAnnotationRendering(true)
                    .enableDoubletap(false)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            // Runs once the document is loaded and passes its page count straight
                            // to the caller.
                            initPDFCallBack.pdfInit(nbPages);
                        }
                    }).onPageScroll(new OnPageScrollListener() {
                @Override
                public void onPageScrolled(int page, float positionOffset) {
                    // Runs on each scroll event and forwards the current page index and its offset
                    // unchanged.
                    initPDFCallBack.pdfScrolled(page,positionOffset);
                }
            }).load();
        }
    }

    /**
     * Returns the text after the last dot, or "" when there is none. For example, "a/b.report.pdf"
     * gives "pdf", "README" gives "" because lastIndexOf returns -1, and "file." gives "". Null or
     * empty input also returns "".
     */
    private String getFileType(String paramString) {
        String str = "";
        if (TextUtils.isEmpty(paramString)) {
            Log.d(TAG, "paramString---->null");
            return str;
        }
        Log.d(TAG, "paramString:" + paramString);
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            Log.d(TAG, "i <= -1");
            return str;
        }
        str = paramString.substring(i + 1);
        Log.d(TAG, "paramString.substring(i + 1)------>" + str);
        return str;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void show(){
        if (mOnGetFilePathListener != null) {
            mOnGetFilePathListener.onGetFilePath(SuperFileView2.this);
        }
    }

    public void hideText() {
        if (this.textView != null)
            this.textView.setVisibility(GONE);
    }

    public void showText() {
        if (this.textView != null)
            this.textView.setVisibility(VISIBLE);
    }

    // 设置文字内容
    public void setText(String paramString) {
        if (this.textView != null)
            this.textView.setText(paramString);
    }

    /**
     * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE. The overlay starts as GONE, so it
     * must be made visible before any watermark text shows.
     */
    public void setWaterMarkViewGoneOrVisible(int visibility){
        if (this.WaterMarkView != null) {
            this.WaterMarkView.setVisibility(visibility);
        }
    }
    /**
     * Only changes the watermark text and leaves its visibility as it is.
     */
    public void setWaterMark(String str){
        if (this.WaterMarkView != null)
            this.WaterMarkView.setWaterMarkText(str);
    }

    public void onStop(){

    }
    public void onStopDisplay(){

    }
}
