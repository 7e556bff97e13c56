/*
 * Holds the five child views of one contact row. Each is found by id once in the constructor, so
 * binding a recycled row needs no further view lookups. The adapter reads these public fields
 * directly.
 */
package com.hikvision.mylibrary.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hikvision.ymlibrary.R;

public class IMContactsViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivIcon;
    public TextView tvName;
    public CheckBox ckCheck;
    public TextView tvTips;
    public TextView tvLocation;

    public IMContactsViewHolder(@NonNull View itemView) {
        super(itemView);
        ivIcon = itemView.findViewById(R.id.item_metting_contacts_iv_icon);
        tvName = itemView.findViewById(R.id.item_metting_contacts_tv_name);
        ckCheck = itemView.findViewById(R.id.item_meeting_contexts_cb);
        tvTips = itemView.findViewById(R.id.item_metting_contacts_tv_tips);
        tvLocation = itemView.findViewById(R.id.item_metting_contacts_tv_location);
    }
}
