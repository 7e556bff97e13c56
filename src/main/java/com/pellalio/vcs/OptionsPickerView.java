/*
 * A picker dialog, built from a PickerViewOptions object, that shows up to three wheel columns,
 * linked or independent, and reports the chosen indices. The constructor stores the options and
 * builds the view once: base dialog, animation, key handling and root container first. Next comes
 * either the default title bar with submit and cancel buttons or a caller-supplied layout handed
 * to layoutListener, and last a WheelOptions configured from the options. Selected indices live in
 * options.option1 to option3, and each data setter reapplies them after loading, so a selection
 * made earlier survives new data. Submit passes the current indices to optionsSelectListener, and
 * both buttons then dismiss the dialog.
 */
package com.pellalio.vcs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ys7.ezm.R;

import java.util.List;

/**
 * 条件选择器
 */

public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {


    private WheelOptions<T> wheelOptions;

    public OptionsPickerView(PickerViewOptions pickerViewOptions) {
        super(pickerViewOptions.context);
        // options must be stored before initView, which reads it throughout.
        this.options = pickerViewOptions;
        initView(pickerViewOptions.context);
    }

    private void initView(Context context) {
        // The base-class setup calls run before container is used below as the inflate parent.
        initDialog();
        initAnim();
        initKeyListener();

        initRootView();
        ViewClickListener layoutListener = options.layoutListener;
        // Without layoutListener, the default layout must provide tvTitle, btnSubmit and
        // btnCancel. With a listener, the inflated view is handed over and no tags or click
        // handlers are set, so the listener must wire its own buttons.
        if (layoutListener == null) {
            LayoutInflater.from(context).inflate(options.layoutRes, container);
            TextView tvTitle = (TextView) findView(R.id.tvTitle);
            RelativeLayout rvTopBar = (RelativeLayout) findView(R.id.rv_topbar);
            Button btnSubmit = (Button) findView(R.id.btnSubmit);
            Button btnCancel = (Button) findView(R.id.btnCancel);
            // onClick branches on these tags.
            btnSubmit.setTag("submit");
            btnCancel.setTag("cancel");
            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            // A null or empty text falls back to the string resource; an empty title shows blank.
            btnSubmit.setText(TextUtils.isEmpty(options.submitText) ? context.getResources().getString(R.string.ys_pickerview_submit) : options.submitText);
            btnCancel.setText(TextUtils.isEmpty(options.cancelText) ? context.getResources().getString(R.string.ys_pickerview_cancel) : options.cancelText);
            tvTitle.setText(TextUtils.isEmpty(options.titleText) ? "" : options.titleText);
        } else {
            layoutListener.onClick(LayoutInflater.from(context).inflate(options.layoutRes, container));
        }
        // Both layout paths must contain R.id.optionspicker, which hosts the wheels.
        LinearLayout optionspicker = (LinearLayout) findView(R.id.optionspicker);
        optionspicker.setBackgroundColor(options.wheelBgColor);
        wheelOptions = new WheelOptions<T>(optionspicker, options.isResetLowerWheels);
        if (options.optionsChangeListener != null) {
            wheelOptions.setOptionsSelectListener(options.optionsChangeListener);
        }
        wheelOptions.setTextSize(options.wheelTextSize);
        wheelOptions.setItemsVisibleCount(options.itemsVisibleCount);
        wheelOptions.setAlphaGradient(options.isAlphaGradient);
        wheelOptions.setLabels(options.firstLabelText, options.secondLabelText, options.thirdLabelText);
        wheelOptions.setTextXOffset(options.xOffset1, options.xOffset2, options.xOffset3);
        wheelOptions.setCyclic(options.isFirstCyclic, options.isSecondCyclic, options.isThirdCyclic);
        wheelOptions.setTypeface(options.typeface);
        setOutSideCancelable(options.isOutSideCancelable);
        wheelOptions.setDividerColor(options.dividerColor);
        wheelOptions.setDividerType(options.dividerType);
        wheelOptions.setLineSpacingMultiplier(options.lineSpacing);
        wheelOptions.setTextColorOut(options.textColorOut);
        wheelOptions.setTextColorCenter(options.textColorCenter);
        wheelOptions.setCenterVisible(options.isCenterLabel);

    }

    /**
     * Changes only the first column; the second and third keep their stored indices.
     */
    public void setCurrentItem(int index) {
        options.option1 = index;
        setSelectedOptions(options.option1, options.option2, options.option3);
    }

    /**
     * 设置选中的item位置
     */
    public void setSelectedOptions(int option1, int option2, int option3) {
        options.option1 = option1;
        options.option2 = option2;
        options.option3 = option3;
        // The indices are stored even when there are no wheels to apply them to; the data setters
        // apply them later.
        if (wheelOptions != null) {
            wheelOptions.setCurrentItems(options.option1, options.option2, options.option3);
        }
    }

    /**
     * 不联动情况下
     */
    public void setPickerData(List<T> options1Items) {
        setNestedPickerData(options1Items, null, null);
    }

    /**
     * 只适用联动情况
     */
    public void setNestedPickerData(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        // Data is loaded before the stored selection is reapplied, so the indices point into the
        // new lists.
        wheelOptions.setPicker(options1Items, options2Items, options3Items);
        setSelectedOptions(options.option1, options.option2, options.option3);
    }

    /**
     * 设置不联动时的数据
     */
    public void setNoLinkagePickerData(List<T> options1Items,
                                    List<T> options2Items,
                                    List<T> options3Items) {
        // Linkage is switched off before the data arrives, so the three lists are loaded as
        // independent columns.
        wheelOptions.setLinkage(false);
        wheelOptions.setNoLinkagePicker(options1Items, options2Items, options3Items);
        setSelectedOptions(options.option1, options.option2, options.option3);
    }


    @Override
    public void onClick(View v) {
        // Every click ends in dismiss, whichever button was pressed. Submit reports the selection
        // and cancel only notifies cancelListener.
        String tag = (String) v.getTag();
        // The cast requires a String tag on the clicked view; the default layout gives its buttons
        // "submit" and "cancel".
        if (tag.equals("submit")) {
            returnData();
        } else if (tag.equals("cancel")) {
            if (options.cancelListener != null) {
                options.cancelListener.onClick(v);
            }
        }
        dismiss();
    }

    /**
     * Does nothing without optionsSelectListener. Otherwise it passes the three current wheel indices
     * and contentView.
     */
    public void returnData() {
        if (options.optionsSelectListener != null) {
            int[] optionsCurrentItems = wheelOptions.getCurrentItems();
            options.optionsSelectListener
                    .onItemAction(optionsCurrentItems[0], optionsCurrentItems[1], optionsCurrentItems[2], contentView);
        }
    }

    @Override
    public boolean isDialogMode() {
        return options.isDialog;
    }
}
