/*
 * Builds a bottom-sheet menu from a Builder: a full-width dialog with an optional title, one
 * tappable text row per added item, and a close button. The Builder collects the title, items,
 * cancel flag and listeners, and create hands it to the dialog. onCreate reads the builder once to
 * inflate and wire the content. Tapping a row dismisses the sheet before running that row's
 * listener, and a show listener makes the sheet open at its full height.
 */
package com.pellalio.vcs

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ys7.ezm.R
import com.ys7.ezm.ui.widget.MtTextView

class BottomMenuDialog : BottomSheetDialog {
    private var builder: Builder? = null

    /**
     * Pins the window to the bottom centre, removes decor padding and makes the window span the
     * full width, while its height follows the content.
     */
    constructor(context: Context) : super(context, R.style.ezmBottomDialog) {
        window!!.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        window!!.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window!!.attributes
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParams
    }

    /**
     * Only stores the builder, and onCreate applies it later; a dialog made with the plain Context
     * constructor gets just the close button and the show listener.
     */
    constructor(builder: Builder) : this(builder.getContext()) {
        this.builder = builder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ezm_ezviz_bottomdialog_layout)
        if (builder != null) {
            // One flag controls both cancelling with the back button and cancelling by touching
            // outside.
            setCancelable(builder!!.isCancelable())
            setCanceledOnTouchOutside(builder!!.isCancelable())
            setOnCancelListener(builder!!.getOnCancelListener())
            setOnDismissListener(builder!!.getOnDismissListener())
            // Title
            val titleVisible = builder!!.getTitle() != null && builder!!.getTitle()!!.isNotEmpty()
            if (titleVisible) {
                findViewById<RelativeLayout>(R.id.rlTitle).visibility = View.VISIBLE

                val tvTitle = findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = builder!!.getTitle()
                tvTitle.setTypeface(null, builder!!.getTitleStyle())
            } else {
                findViewById<RelativeLayout>(R.id.rlTitle).visibility = View.GONE
            }
            // Items
            for (menuItem in builder!!.getItems()) {
                // Passing llRoot with attachToRoot false gives the row its layout params without
                // adding it yet; adding at childCount then appends rows in the order addItem was
                // called.
                val itemView = LayoutInflater.from(builder!!.getContext()).inflate(
                    R.layout.ezm_ezviz_bottomdialog_item_layout,
                    findViewById(R.id.llRoot),
                    false
                )
                val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
                tvContent.text = menuItem.getText()
                tvContent.setOnClickListener { onItemClick(menuItem, it) }
                findViewById<LinearLayout>(R.id.llRoot).addView(
                    itemView, findViewById<LinearLayout>(
                        R.id.llRoot
                    ).childCount
                )
            }
            setOnDismissListener(builder!!.getOnDismissListener())
            setOnCancelListener(builder!!.getOnCancelListener())
        }

        findViewById<MtTextView>(R.id.btnClose).setOnClickListener { onCloseClick(it) }

        // Once the sheet is shown its container has a measured height, and using that as
        // peekHeight keeps the sheet from stopping half-open.
        setOnShowListener { dialog ->
            // Open the sheet at its full measured height
            val dialogV = window!!.decorView.findViewById<View>(R.id.design_bottom_sheet)
            val dialogH = dialogV.height
            behavior.peekHeight = dialogH
        }
    }

    /**
     * Dismisses first, then passes the tapped TextView to the listener; a null listener just
     * closes the menu.
     */
    private fun onItemClick(menuItem: MenuItem2, v: View) {
        dismiss()
        if (menuItem.listener != null) {
            menuItem.listener!!.onClick(v)
        }
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }


    class Builder(private val context: Context) {
        private var cancelable = true
        private var onCancelListener: DialogInterface.OnCancelListener? = null
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        private var title: String? = null
        private var titleStyle = Typeface.NORMAL
        private val items: MutableList<MenuItem2> = mutableListOf()

        fun isCancelable(): Boolean {
            return cancelable
        }

        fun getOnCancelListener(): DialogInterface.OnCancelListener? {
            return onCancelListener
        }

        fun getOnDismissListener(): DialogInterface.OnDismissListener? {
            return onDismissListener
        }

        fun getTitle(): String? {
            return title
        }

        fun getContext(): Context {
            return context
        }

        fun getItems(): List<MenuItem2> {
            return items
        }

        fun getTitleStyle(): Int {
            return titleStyle
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }


        /**
         * Blank text, including whitespace only, is dropped without error, and the builder is
         * still returned so chained calls go on.
         */
        fun addItem(str: String, onClickListener: View.OnClickListener): Builder {
            if (!str.isBlank()) items.add(MenuItem2(str, onClickListener))
            return this
        }

        fun create(): BottomMenuDialog {
            return BottomMenuDialog(this)
        }
    }

    class MenuItem2(
        text: String,
        listener: View.OnClickListener?,
    ) {
        private val text: String

        val listener: View.OnClickListener?

        fun getText(): String {
            return text
        }

        init {
            this.text = text
            this.listener = listener
        }
    }
}
