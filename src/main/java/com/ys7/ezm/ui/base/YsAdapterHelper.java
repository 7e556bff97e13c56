/*
 * Resolves an adapter's view types from one YsDtoStyle list: a dto class maps to its index, and
 * the index leads back to that style's layout and holder class. getItemViewType, getLayoutId and
 * newInstance all read the same order, so reordering the list while the adapter uses it would pair
 * rows with the wrong layout or holder.
 */
package com.ys7.ezm.ui.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Title:适配器样式助手
 * The view type of a dto is the index of its style in the list given to the adapter.
 **/
class YsAdapterHelper {

    private List<YsDtoStyle> ysDtoStyles;

    YsAdapterHelper(List<YsDtoStyle> ysDtoStyles) {
        this.ysDtoStyles = ysDtoStyles;
    }

    int getItemViewType(Class<?> dtoClass) {
        for (int i = 0; i < ysDtoStyles.size(); i++) {
            // Matches by class identity, so a dto subclass has no style and throws below; with
            // duplicate entries the first one wins.
            if (ysDtoStyles.get(i).getDtoClass() == dtoClass) {
                return i;
            }
        }
        throw new IllegalArgumentException("No YsDtoStyle for " + dtoClass.getName());
    }

    int getLayoutId(int viewType) {
        return ysDtoStyles.get(viewType).getLayoutId();
    }

    @SuppressWarnings("unchecked")
    YsRvBaseHolder<YsBaseDto> newInstance(int viewType, View itemView, Context context, RecyclerView.Adapter adapter) {
        try {
            // The holder class needs a (View, Context) constructor; setAccessible also allows a
            // non-public one.
            Constructor<?> constructor = ysDtoStyles.get(viewType).getHolderClass().getDeclaredConstructor(View.class, Context.class);
            constructor.setAccessible(true);
            YsRvBaseHolder<YsBaseDto> holder = (YsRvBaseHolder<YsBaseDto>) constructor.newInstance(itemView, context);
            holder.setAdapter(adapter);
            return holder;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create holder for view type " + viewType, e);
        }
    }
}
