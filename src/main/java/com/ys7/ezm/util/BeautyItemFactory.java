/*
 * Builds the item lists for the beauty settings screen and the FaceBeauty effect configuration.
 * createFilterList returns a fixed list: a "none" BeautyItem followed by FilterItems keyed by
 * filter name, with exactly one entry marked selected. createBeautyList reads current intensities,
 * default intensities and a selected type code from a MeetingRoomPresenter and turns them into
 * four BeautyItems. createFaceBeauty reads stored percentages from AppSettings and converts them
 * to the fractional intensities FaceBeauty takes, adding fixed face-shape values. The three
 * methods share no state and can be called in any order.
 */
package com.ys7.ezm.util;

import com.faceunity.core.entity.FUBundleData;
import com.faceunity.core.model.facebeauty.FaceBeauty;
import com.faceunity.ui.FaceConfig;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.MeetingRoomPresenter;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.BeautyConfigHolder;
import com.ys7.ezm.ui.base.YsBaseDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜工厂类
 */
public class BeautyItemFactory {

    /**
     * Every call builds a fresh list of 38 entries: the "none" item at index 0, then 37 filters
     * grouped by family (7 bailiang, 6 fennen, 9 gexing, 4 heibai, 9 lengsediao, 2 nuansediao).
     * The list order is the display order, and the string passed to each FilterItem is the name
     * compared against filterName below.
     */
    public static List<YsBaseDto> createFilterList(int filterPercent, int filterMaxPercent, String filterName, BeautyConfigHolder.ItemSelectListener listener) {
        // This is double-brace initialization, an anonymous ArrayList subclass. Every entry starts
        // unselected and each filter starts with progress filterPercent; the selection is applied
        // only after the list is complete.
        List<YsBaseDto> filterList = new ArrayList<YsBaseDto>() {{
            add(new BeautyConfigHolder.BeautyItem(R.string.ys_mt_beauty_config_beauty_none, R.drawable.ezm_ic_beauty_none, -1, 0, false, listener));

            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_bailiang_1, R.drawable.icon_beauty_filter_bailiang_1, filterPercent, "bailiang1", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_bailiang_2, R.drawable.icon_beauty_filter_bailiang_2, filterPercent, "bailiang2", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_bailiang_3, R.drawable.icon_beauty_filter_bailiang_3, filterPercent, "bailiang3", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_bailiang_4, R.drawable.icon_beauty_filter_bailiang_4, filterPercent, "bailiang4", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_bailiang_5, R.drawable.icon_beauty_filter_bailiang_5, filterPercent, "bailiang5", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_bailiang_6, R.drawable.icon_beauty_filter_bailiang_6, filterPercent, "bailiang6", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_bailiang_7, R.drawable.icon_beauty_filter_bailiang_7, filterPercent, "bailiang7", false, listener));

            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_fennen_1, R.drawable.icon_beauty_filter_fennen_1, filterPercent, "fennen1", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_fennen_2, R.drawable.icon_beauty_filter_fennen_2, filterPercent, "fennen2", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_fennen_3, R.drawable.icon_beauty_filter_fennen_3, filterPercent, "fennen3", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_fennen_4, R.drawable.icon_beauty_filter_fennen_4, filterPercent, "fennen4", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_fennen_5, R.drawable.icon_beauty_filter_fennen_5, filterPercent, "fennen5", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_fennen_6, R.drawable.icon_beauty_filter_fennen_6, filterPercent, "fennen6", false, listener));

            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_1, R.drawable.icon_beauty_filter_gexing_1, filterPercent, "gexing1", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_2, R.drawable.icon_beauty_filter_gexing_2, filterPercent, "gexing2", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_3, R.drawable.icon_beauty_filter_gexing_3, filterPercent, "gexing3", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_4, R.drawable.icon_beauty_filter_gexing_4, filterPercent, "gexing4", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_5, R.drawable.icon_beauty_filter_gexing_5, filterPercent, "gexing5", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_6, R.drawable.icon_beauty_filter_gexing_6, filterPercent, "gexing6", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_7, R.drawable.icon_beauty_filter_gexing_7, filterPercent, "gexing7", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_10, R.drawable.icon_beauty_filter_gexing_10, filterPercent, "gexing10", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_gexing_11, R.drawable.icon_beauty_filter_gexing_11, filterPercent, "gexing11", false, listener));

            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_heibai_1, R.drawable.icon_beauty_filter_heibai_1, filterPercent, "heibai1", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_heibai_2, R.drawable.icon_beauty_filter_heibai_2, filterPercent, "heibai2", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_heibai_3, R.drawable.icon_beauty_filter_heibai_3, filterPercent, "heibai3", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_heibai_4, R.drawable.icon_beauty_filter_heibai_4, filterPercent, "heibai4", false, listener));

            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_1, R.drawable.icon_beauty_filter_lengsediao_1, filterPercent, "lengsediao1", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_2, R.drawable.icon_beauty_filter_lengsediao_2, filterPercent, "lengsediao2", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_3, R.drawable.icon_beauty_filter_lengsediao_3, filterPercent, "lengsediao3", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_4, R.drawable.icon_beauty_filter_lengsediao_4, filterPercent, "lengsediao4", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_5, R.drawable.icon_beauty_filter_lengsediao_5, filterPercent, "lengsediao5", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_6, R.drawable.icon_beauty_filter_lengsediao_6, filterPercent, "lengsediao6", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_7, R.drawable.icon_beauty_filter_lengsediao_7, filterPercent, "lengsediao7", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_8, R.drawable.icon_beauty_filter_lengsediao_8, filterPercent, "lengsediao8", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_lengsediao_11, R.drawable.icon_beauty_filter_lengsediao_11, filterPercent, "lengsediao11", false, listener));

            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_nuansediao_1, R.drawable.icon_beauty_filter_nuansediao_1, filterPercent, "nuansediao1", false, listener));
            add(new BeautyConfigHolder.FilterItem(R.string.ys_mt_beauty_filter_nuansediao_2, R.drawable.icon_beauty_filter_nuansediao_2, filterPercent, "nuansediao2", false, listener));
        }};

        // Starts true so that the null or "origin" branch does not also trigger the fallback at
        // the end.
        boolean isExist = true;
        // Both a null name and "origin" mean no filter, so the "none" entry is selected.
        if (filterName == null || "origin".equals(filterName)) {
            ((BeautyConfigHolder.BeautyItem)filterList.get(0)).selected = true;
        } else {
            // Reset to false so that a name matching no entry falls through to the fallback below.
            isExist = false;
            // Starts at 1 to skip the "none" item.
            for (int i = 1; i < filterList.size(); i++) {
                // This cast is valid only because every entry after index 0 is a FilterItem.
                // Inserting another BeautyItem after the first entry would make this line throw
                // ClassCastException.
                BeautyConfigHolder.FilterItem item = (BeautyConfigHolder.FilterItem)filterList.get(i);
                // The match is exact and case-sensitive. For example, "fennen3" matches index 10
                // (none, then bailiang1 to 7 at indices 1 to 7, then fennen1 at 8), while
                // "Fennen3" matches nothing and falls back to "none".
                if (item.filterName.equals(filterName)) {
                    item.selected = true;
                    // Only the matched filter gets filterMaxPercent; every other filter keeps
                    // filterPercent. For example, with filterPercent 40, filterMaxPercent 70 and
                    // name "gexing2", gexing2 is selected with progress 70 and the other 36
                    // filters show 40.
                    item.progress = filterMaxPercent;
                    isExist = true;
                    // Stops at the first match, so at most one filter is selected even if a name
                    // were repeated.
                    break;
                }
            }
        }
        if (!isExist) { // unknown filter name: fall back to "none"
            ((BeautyConfigHolder.BeautyItem)filterList.get(0)).selected = true;
        }
        // Each path leaves exactly one selected entry: index 0 for null, "origin" or an unknown
        // name, otherwise the matched filter.
        return filterList;
    }

    /**
     * The item order is none, mopi, meibai, hongrun, but their type codes are 0, 3, 1, 2. An item
     * is selected when its code equals getBeautySelected(). For example, 1 selects meibai, the third
     * entry.
     */
    public static List<YsBaseDto> createBeautyList(MeetingRoomPresenter faceData, BeautyConfigHolder.ItemSelectListener listener) {
        // Each item's progress is read from a separate getter before the items are built: mopi
        // from getBlurIntensity, meibai from getColorIntensity, hongrun from getRedIntensity.
        int blurIntensity = faceData.getBlurIntensity();
        // All three intensities are read once up front and only assigned to the items after each
        // item is constructed.
        int colorIntensity = faceData.getColorIntensity();
        int redIntensity = faceData.getRedIntensity();
        // The selected code is read once and compared against each item's own code, so at most one
        // item matches.
        int selectedBeauty = faceData.getBeautySelected();

        // Unlike createFilterList, this method has no fallback, which is why an out-of-range code
        // can leave nothing selected.
        List<YsBaseDto> bottomList = new ArrayList<>();
        // If getBeautySelected() returns anything outside 0..3, no item in the list is selected.
        BeautyConfigHolder.BeautyItem item = new BeautyConfigHolder.BeautyItem(R.string.ys_mt_beauty_config_beauty_none, R.drawable.ezm_ic_beauty_none, -1, 0, selectedBeauty == 0, listener);
        // The "none" item's progress is never overwritten, unlike the three items that follow.
        bottomList.add(item);
        // The constructor receives the default intensity from getDefaultBlurIntensity, and the
        // next line then overwrites progress with the current intensity. The item therefore
        // carries both the default value and the current one.
        item = new BeautyConfigHolder.BeautyItem(R.string.ys_mt_beauty_config_beauty_mopi, R.drawable.ezm_ic_beauty_mopi, faceData.getDefaultBlurIntensity(), 3, selectedBeauty == 3, listener);
        item.progress = blurIntensity;
        bottomList.add(item);
        item = new BeautyConfigHolder.BeautyItem(R.string.ys_mt_beauty_config_beauty_meibai, R.drawable.ezm_ic_beauty_meibai, faceData.getDefaultColorIntensity(), 1, selectedBeauty == 1, listener);
        item.progress = colorIntensity;
        bottomList.add(item);
        item = new BeautyConfigHolder.BeautyItem(R.string.ys_mt_beauty_config_beauty_hongrun, R.drawable.ezm_ic_beauty_hongrun, faceData.getDefaultRedIntensity(), 2, selectedBeauty == 2, listener);
        item.progress = redIntensity;
        bottomList.add(item);
        // The list always has four entries in the fixed display order; it is not sorted by type
        // code.
        return bottomList;
    }

    // 美颜效果
    public static FaceBeauty createFaceBeauty() {
        // getBeautyFilterName is called twice, once for the null test and once for the value. A
        // null name becomes "bailiang1", the first filter in createFilterList's list.
        String filterName;
        if (AppSettings.getBeautyFilterName() == null) {
            filterName = "bailiang1";
        } else {
            filterName = AppSettings.getBeautyFilterName();
        }
        // A new FaceBeauty is created on every call, loaded from the bundle path in
        // FaceConfig.BUNDLE_FACE_BEAUTIFICATION.
        FaceBeauty faceBeauty = new FaceBeauty(new FUBundleData(FaceConfig.BUNDLE_FACE_BEAUTIFICATION));
        faceBeauty.setFilterName(filterName);

        // Stored intensities are whole percentages that are scaled to fractions here, so a stored
        // 70 becomes 0.7.
        faceBeauty.setFilterIntensity(AppSettings.getBeautyFilterIntensity() * 0.01);
        // A fixed value, not read from settings. The same holds for sharpen and for every
        // face-shape setting below, so only the filter name and the filter, color, red and blur
        // intensities follow user settings.
        faceBeauty.setBlurType(2);
        faceBeauty.setSharpenIntensity(0.2);
        faceBeauty.setColorIntensity(AppSettings.getBeautyColorIntensity() * 0.01);
        faceBeauty.setRedIntensity(AppSettings.getBeautyRedIntensity() * 0.01);
        // Blur is scaled by 0.06 rather than 0.01, giving a range of 0 to 6. For example, a stored
        // 50 becomes 50 × 0.01 × 6 = 3.0.
        faceBeauty.setBlurIntensity(AppSettings.getBeautyBlurIntensity() * 0.01 * 6);
        // From here down, each face-shape intensity is a constant and is the same on every call.
        faceBeauty.setFaceShapeIntensity(1.0f);
        faceBeauty.setEyeEnlargingIntensity(0.4);// 大眼
        faceBeauty.setCheekVIntensity(0.5f);// 瘦脸
        faceBeauty.setNoseIntensity(0.5f); // 鼻子
        faceBeauty.setForHeadIntensity(0.3);// 额头
        faceBeauty.setMouthIntensity(0.4); // 嘴型
        faceBeauty.setChinIntensity(0.3);// 下巴
        return faceBeauty;
    }
}
