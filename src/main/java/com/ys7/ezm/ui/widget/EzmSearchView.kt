/*
 * Clickable search bar placeholder: each constructor inflates ezm_search_view into this
 * FrameLayout and keeps its card and text view. Taps on the card go to the SearchClickListener if
 * one is set. The text given through either setter becomes the hint, not typed text.
 */
package com.ys7.ezm.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ys7.ezm.R

class EzmSearchView : FrameLayout {


    private var card: CardView?=null
    private var searchText: TextView? = null
    private var searchClickListener: SearchClickListener? = null

    private fun init(context: Context) {
        View.inflate(context, R.layout.ezm_search_view, this);
        card = findViewById(R.id.cvSearch)
        searchText = findViewById(R.id.searchText)
        // The listener is read when a tap happens, so one set later still applies; with no
        // listener, taps do nothing.
        card?.setOnClickListener { v: View? ->
            if (null != searchClickListener) {
                searchClickListener!!.onClick()
            }
        }
    }

    fun setSearchText(text: String?) {
        searchText!!.setHint(text)
    }

    /**
     * The Int overload treats the value as a string resource id for the hint.
     */
    fun setSearchText(text: Int) {
        searchText!!.setHint(text)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun setOnSearchClickListener(searchClickListener: SearchClickListener) {
        this.searchClickListener = searchClickListener
    }


    interface SearchClickListener {
        fun onClick();
    }
}
