/*
 * Drives three WheelView columns found by ID in a given view, either as a linked cascade or as
 * three independent lists. In linked mode setPicker takes a top list, second-level lists indexed
 * by the first wheel's position and third-level lists indexed by both positions; listeners swap
 * the lower wheels' adapters when an upper wheel moves and report all three indices to an
 * OnOptionsSelectListener. setNoLinkagePicker fills each wheel from its own list. Most other
 * setters forward one style value to all three wheels. Set the listener and linkage before the
 * picker methods, which read them when attaching listeners.
 */
package com.pellalio.vcs;

import android.graphics.Typeface;
import android.view.View;

import com.ys7.ezm.R;
import com.ys7.ezm.ui.widget.picker.wheelview.view.WheelView;

import java.util.List;

public class WheelOptions<T> {
    private View view;
    private WheelView options1;
    private WheelView options2;
    private WheelView options3;
    private List<T> items;//选项1
    private List<List<T>> secondItems;//选项2
    private List<List<List<T>>> thirdItems;//选项3
    /**
     * When true, moving an upper wheel sends the lower ones to index 0; when false they keep their
     * index, clamped to the new list's last item.
     */
    private boolean isResetLowerWheels;
    private OnItemSelectedListener firstListener;
    private OnItemSelectedListener secondListener;
    private OnOptionsSelectListener optionsSelectListener;
    /**
     * Read when setPicker attaches listeners and by setCurrentItems; changing it later does not
     * remove listeners already attached.
     */
    private boolean linkage = true;//内部联动

    public WheelOptions(View view, boolean isResetLowerWheels) {
        super();
        this.isResetLowerWheels = isResetLowerWheels;
        this.view = view;
        // The view must contain wheels with the IDs options1, options2 and options3.
        options1 = view.findViewById(R.id.options1);
        options2 = view.findViewById(R.id.options2);
        options3 = view.findViewById(R.id.options3);
    }

    /**
     * items2.get(i) holds the second-level choices for top item i, and items3.get(i).get(j) those
     * for the pair (i, j). A non-null items2 needs entry 0, and a non-null items3 needs entry 0
     * holding entry 0, because the initial adapters are built from them.
     */
    public void setPicker(List<T> items, List<List<T>> items2,
                          List<List<List<T>>> items3) {
        this.items = items;
        this.secondItems = items2;
        this.thirdItems = items3;
        // 选项1
        options1.setAdapter(new WheelArrayAdapter<>(items)); // 设置适配器
        options1.setCurrentItem(0); // 初始化时显示的数据
        // 选项2
        if (secondItems != null) {
            options2.setAdapter(new WheelArrayAdapter<>(secondItems.get(0))); // 设置适配器
        }
        // Re-applies the wheel's current index after its adapter may have changed.
        options2.setCurrentItem(options2.getCurrentItem());
        // 选项3
        if (thirdItems != null) {
            options3.setAdapter(new WheelArrayAdapter<>(thirdItems.get(0).get(0))); // 设置适配器
        }
        options3.setCurrentItem(options3.getCurrentItem());

        options1.setIsOptions(true);
        options2.setIsOptions(true);
        options3.setIsOptions(true);
        // A null level hides its wheel, so a two-level picker passes null for items3.
        if (secondItems == null) {// 只显示一级数据
            options2.setVisibility(View.GONE);
        } else {// 显示二级数据
            options2.setVisibility(View.VISIBLE);
        }
        if (thirdItems == null) {// 只显示二级数据
            options3.setVisibility(View.GONE);
        } else {// 显示三级数据
            options3.setVisibility(View.VISIBLE);
        }

        // 联动监听器
        firstListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                int opt2Select = 0;
                if (secondItems==null){// 不联动，只显示一级
                    if (optionsSelectListener!=null)
                    optionsSelectListener.onOptionsSelect(options1.getCurrentItem(),0,0);
                }else{// 联动
                    if (!isResetLowerWheels) {
                        opt2Select = options2.getCurrentItem();
                        // Example: with wheel 2 at 5 and a new list of 3 items, size - 1 = 2
                        // becomes the selection.
                        if (opt2Select >= secondItems.get(index).size() - 1) {
                            opt2Select = secondItems.get(index).size() - 1;
                        }
                    }
                    // 二级选项
                    options2.setAdapter(new WheelArrayAdapter<>(secondItems.get(index)));
                    options2.setCurrentItem(opt2Select);


                    if (thirdItems!=null){// 三级不为空，开始联动三
                        // secondListener is assigned below, before any listener is attached, so it
                        // is set by the time a selection fires.
                        secondListener.onItemSelected(opt2Select);
                    }else {// 三级为空
                        if (optionsSelectListener!=null)
                        optionsSelectListener.onOptionsSelect(index,opt2Select,0);
                    }
                }
            }
        };

        // Rebuilds wheel 3 for the current top index and the given second index, then reports all
        // three indices; with no third level it only reports.
        secondListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index2) {
                if (thirdItems!=null) {// 联动
                    int opt1Select = options1.getCurrentItem();
                    opt1Select = opt1Select >= thirdItems.size() - 1 ? thirdItems.size() - 1 : opt1Select;
                    // Clamps both indices to the last valid entry, e.g. a second index of 4
                    // against a 2-item list becomes 1.
                    index2 = index2 >= secondItems.get(opt1Select).size() - 1 ? secondItems.get(opt1Select).size() - 1 : index2;
                    int opt3Select = 0;
                    if (!isResetLowerWheels) {// 非选项
                        opt3Select = options3.getCurrentItem() >= thirdItems.get(opt1Select).get(index2).size() - 1 ? thirdItems.get(opt1Select).get(index2).size() - 1 : options3.getCurrentItem();
                    }
                    options3.setAdapter(new WheelArrayAdapter<>(thirdItems.get(options1.getCurrentItem()).get(index2)));
                    options3.setCurrentItem(opt3Select);
                    if (optionsSelectListener!=null)
                    optionsSelectListener.onOptionsSelect(options1.getCurrentItem(),index2,opt3Select);
                }else {// 不联动
                    if (optionsSelectListener!=null)
                    optionsSelectListener.onOptionsSelect(options1.getCurrentItem(),index2,0);
                }

            }
        };

        // 添加联动监听
        if (items != null && linkage) {
            // Listeners are attached only while linkage is true; with it false, this call fills
            // the wheels but attaches nothing.
            options1.setOnItemSelectedListener(firstListener);
        }

        if (items2 != null && linkage) {
            options2.setOnItemSelectedListener(secondListener);
        }

        if (items3 != null && linkage) {
            // The third wheel reports only if optionsSelectListener was set before this call,
            // whereas the first two read the field each time they fire.
            if (optionsSelectListener!=null)
            options3.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int i) {
                    optionsSelectListener.onOptionsSelect(options1.getCurrentItem(), options2.getCurrentItem(), i);
                }
            });
        }
    }

    /**
     * 不联动的选项
     */
    public void setNoLinkagePicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        // 选项1
        options1.setAdapter(new WheelArrayAdapter<>(options1Items));// 设置适配器
        // Each wheel keeps its own list, and a move on one wheel reports its new index with the
        // other two wheels' current indices. The items fields are left untouched, so
        // getCurrentItems uses whatever setPicker last stored.
        options1.setCurrentItem(0);// 初始化时显示的数据
        // 选项2
        if (options2Items!=null)
        options2.setAdapter(new WheelArrayAdapter<>(options2Items)); // 设置适配器
        options2.setCurrentItem(options2.getCurrentItem());
        // 选项3
        if (options3Items!=null)
        options3.setAdapter(new WheelArrayAdapter<>(options3Items)); // 设置适配器
        options3.setCurrentItem(options3.getCurrentItem());

        options1.setIsOptions(true);
        options2.setIsOptions(true);
        options3.setIsOptions(true);

        // Listeners are attached only if optionsSelectListener is already set.
        if (optionsSelectListener!=null) {//监听
            options1.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    optionsSelectListener.onOptionsSelect(index, options2.getCurrentItem(), options3.getCurrentItem());
                }
            });
        }

        if (options2Items==null) {// 隐藏二级数据
            options2.setVisibility(View.GONE);
        } else {// 显示二级数据
            options2.setVisibility(View.VISIBLE);
            if (optionsSelectListener!=null) {//监听
                options2.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        optionsSelectListener.onOptionsSelect(options1.getCurrentItem(), index, options3.getCurrentItem());
                    }
                });
            }
        }

        if (options3Items==null) {// 隐藏三级数据
            options3.setVisibility(View.GONE);
        } else {// 显示三级数据
            options3.setVisibility(View.VISIBLE);
            if (optionsSelectListener!=null) {//监听
                options3.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        optionsSelectListener.onOptionsSelect(options1.getCurrentItem(), options2.getCurrentItem(), index);
                    }
                });
            }
        }
    }


    /**
     * 设置选项的单位
     */
    public void setLabels(String labelOpt1, String labelOpt2, String labelOpt3) {
        // A null label leaves that wheel's label unchanged.
        if (labelOpt1 != null) {
            options1.setLabel(labelOpt1);
        }
        if (labelOpt2 != null) {
            options2.setLabel(labelOpt2);
        }
        if (labelOpt3 != null) {
            options3.setLabel(labelOpt3);
        }
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic1,cyclic2,cyclic3 分别表示第一二三级是否循环滚动
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        options1.setCyclic(cyclic1);
        options2.setCyclic(cyclic2);
        options3.setCyclic(cyclic3);
    }

    /**
     * 返回当前选中的结果数组
     */
    public int[] getCurrentItems() {
        // An index beyond the current lower list falls back to 0 instead of being clamped: top
        // index 1 with two second-level items and wheel 2 at 4 yields 0. The third check uses the
        // corrected second index.
        int[] currentItems = new int[3];
        currentItems[0] = options1.getCurrentItem();// 存放当前选中的值

        if (secondItems!=null&&secondItems.size()>0) {// 非空判断
            currentItems[1] = options2.getCurrentItem()>secondItems.get(currentItems[0]).size()-1 ?0:options2.getCurrentItem();
        } else {
            currentItems[1] = options2.getCurrentItem();
        }

        if (thirdItems!=null&&thirdItems.size()>0) {
            currentItems[2] = options3.getCurrentItem()>thirdItems.get(currentItems[0]).get(currentItems[1]).size() - 1 ? 0 : options3.getCurrentItem();
        } else {
            currentItems[2] = options3.getCurrentItem();
        }

        return currentItems;
    }

    /**
     * 设置选项的默认位置
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        // In linked mode the lower wheels first get the lists that belong to the chosen upper
        // indices, then their positions; otherwise only the positions change.
        if (linkage) {
            itemSelected(option1, option2, option3);
        } else {
            options1.setCurrentItem(option1);
            options2.setCurrentItem(option2);
            options3.setCurrentItem(option3);
        }
    }

    /**
     * Wheel 2's list depends on opt1Select and wheel 3's on both indices, so each adapter is
     * swapped before its index is set. Indices outside the nested lists make List.get throw
     * IndexOutOfBoundsException.
     */
    private void itemSelected(int opt1Select, int opt2Select, int opt3Select) {
        if (items!=null)
            options1.setCurrentItem(opt1Select);

        if (secondItems!=null){
            options2.setAdapter(new WheelArrayAdapter<>(secondItems.get(opt1Select)));
            options2.setCurrentItem(opt2Select);
        }

        if (thirdItems!=null){
            options3.setAdapter(new WheelArrayAdapter<>(thirdItems.get(opt1Select).get(opt2Select)));
            options3.setCurrentItem(opt3Select);
        }
    }

    /**
     * This and the style setters below send the same value to all three wheels, hidden ones
     * included, so it still applies if a level is shown later.
     */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        options1.setLineSpacingMultiplier(lineSpacingMultiplier);
        options2.setLineSpacingMultiplier(lineSpacingMultiplier);
        options3.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public void setDividerColor(int dividerColor) {
        options1.setDividerColor(dividerColor);
        options2.setDividerColor(dividerColor);
        options3.setDividerColor(dividerColor);
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        options1.setDividerType(dividerType);
        options2.setDividerType(dividerType);
        options3.setDividerType(dividerType);
    }

    public void setTextColorCenter(int textColorCenter) {
        options1.setTextColorCenter(textColorCenter);
        options2.setTextColorCenter(textColorCenter);
        options3.setTextColorCenter(textColorCenter);
    }

    public void setTextColorOut(int textColorOut) {
        options1.setTextColorOut(textColorOut);
        options2.setTextColorOut(textColorOut);
        options3.setTextColorOut(textColorOut);
    }

    public void setTextSize(int textSize) {
        options1.setTextSize(textSize);
        options2.setTextSize(textSize);
        options3.setTextSize(textSize);
    }

    public void setCenterVisible(boolean center){
        options1.setCenterLabel(center);
        options2.setCenterLabel(center);
        options3.setCenterLabel(center);
    }

    /**
     * Offsets are set per wheel, in column order.
     */
    public void setTextXOffset(int xOffset1,int xOffset2,int xOffset3) {
        options1.setTextXOffset(xOffset1);
        options2.setTextXOffset(xOffset2);
        options3.setTextXOffset(xOffset3);
    }
    public void setTypeface(Typeface font) {
        options1.setTypeface(font);
        options2.setTypeface(font);
        options3.setTypeface(font);
    }

    /**
     * Set this before setPicker or setNoLinkagePicker so that those methods attach every reporting
     * listener.
     */
    public void setOptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    /**
     * Affects only setPicker and setCurrentItems calls made afterwards.
     */
    public void setLinkage(boolean linkage) {
        this.linkage = linkage;
    }

    public void setItemsVisibleCount(int visibleCount) {
        options1.setItemsVisibleCount(visibleCount);
        options2.setItemsVisibleCount(visibleCount);
        options3.setItemsVisibleCount(visibleCount);
    }

    public void setAlphaGradient(boolean alphaGradient) {
        options1.setAlphaGradient(alphaGradient);
        options2.setAlphaGradient(alphaGradient);
        options3.setAlphaGradient(alphaGradient);
    }


}
