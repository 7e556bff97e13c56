/*
 * Binds one row of a member search list. setData fills the avatar, highlighted name, mobile and
 * organisation path from a MemberSelectItem, and draws the selector icon from the item's member,
 * self, checked and readOnly flags. A tap toggles selection through the item and refreshes this
 * row or the whole list, so the next setData redraws the selector. onClick uses the item last
 * stored in mtSearchDTO, so a click relies on an earlier bind.
 */
package com.ys7.ezm.ui.adapter.org;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.MemberSelectItem;
import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.http.response.bean.MtCorporationOrg;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsRvBaseHolder;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.TextCircleImageView;

public class MtSearchHolder extends YsRvBaseHolder<MemberSelectItem> {
    @BindView(R2.id.ivSelector)
    MtTextView        ivSelector;
    @BindView(R2.id.ivAvatar)
    TextCircleImageView ivAvatar;
    @BindView(R2.id.tvUserName)
    TextView          tvUserName;
    @BindView(R2.id.tvDepartmentName)
    TextView          tvDepartmentName;
    @BindView(R2.id.tvCompanyName)
    TextView          tvCompanyName;

    public MtSearchHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private MemberSelectItem mtSearchDTO;

    @OnClick(R2.id.llRoot)
    public void onClick() {
        // A checked item is toggled and only this row is redrawn. An unchecked item is toggled
        // only when it is not self, and then the adapter reloads its own data list through update.
        // An unchecked self item stays as it is.
        if (mtSearchDTO.isChecked()) {
            mtSearchDTO.select(!mtSearchDTO.isMember());
            getAdapter().notifyItemChanged(getAdapterPosition());
        } else if (!mtSearchDTO.isSelf()) {
            mtSearchDTO.select(!mtSearchDTO.isMember());
            YsBaseAdapter adapter = (YsBaseAdapter) getAdapter();
            adapter.update(adapter.getmData());
        }
        // The item's clickListener runs after every tap, whether or not the item was toggled, and
        // gets null as its view.
        if (mtSearchDTO.clickListener != null) {
            mtSearchDTO.clickListener.onClick(null);
        }
    }

    @Override
    public void setData(MemberSelectItem mtSearchDTO) {
        this.mtSearchDTO = mtSearchDTO;
        // With no portrait, any Glide load left from a recycled binding is cancelled and the
        // nickname is shown as text, so an old picture cannot land on this row.
        if (!TextUtils.isEmpty(mtSearchDTO.getData().account.getPortrait())) {
            Glide.with(context).load(mtSearchDTO.getData().account.getPortrait()).into(ivAvatar);
        } else {
            Glide.with(context).clear(ivAvatar);
            ivAvatar.setImageDrawable(null);
            ivAvatar.setText(mtSearchDTO.getData().getCorpNickname());
        }
        tvUserName.setText(UiUtils.highlightText(context.getResources().getColor(R.color.ezm_3e80ff), mtSearchDTO.getData().getCorpNickname(), mtSearchDTO.getKeyword()));
        tvDepartmentName.setText(UiUtils.highlightText(context.getResources().getColor(R.color.ezm_3e80ff), mtSearchDTO.getData().account.mobile, mtSearchDTO.getKeyword()));
        // The checks run in order and later ones win: the corp check sets visibility first, then
        // an empty mobile, or is_executive 1 with power_view_executive 0, hides the line anyway.
        if (AppSettings.isCurrentCorp(mtSearchDTO.getData().account.corp_id)) {
            tvDepartmentName.setVisibility(View.VISIBLE);
        } else {
            SetsController setsController = SetsController.INSTANCE;
            if (setsController.getAction() != null && setsController.getAction().isHiXun())
                tvDepartmentName.setVisibility(View.VISIBLE);
            else
                tvDepartmentName.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mtSearchDTO.getData().account.mobile)) {
            tvDepartmentName.setVisibility(View.GONE);
        }
        if (mtSearchDTO.getData().is_executive == 1 && mtSearchDTO.getData().power_view_executive == 0) {
            tvDepartmentName.setVisibility(View.GONE);
        }
        String parent;
        // A non-empty org_path is used as given. Otherwise the path is rebuilt from the org chain:
        // corporation "C" with org "B", whose parent "A" has no parent, gives "C/A/B".
        if (!TextUtils.isEmpty(mtSearchDTO.getData().org_path)) {
            parent = mtSearchDTO.getData().corporation.name + "/" + mtSearchDTO.getData().org_path;
        } else {
            parent = mtSearchDTO.getData().corporation.name + getParent(mtSearchDTO.getData().org);
        }
        tvCompanyName.setText(UiUtils.highlightText(context.getResources().getColor(R.color.ezm_3e80ff), parent, mtSearchDTO.getKeyword()));
        // Members get the selected icon in c1, except a self member that is not checked, which
        // gets c4. Non-members get the unselected icon in c4.
        if (mtSearchDTO.isMember()) {
            if (mtSearchDTO.isSelf()) {
                if (mtSearchDTO.isChecked()) {
                    ivSelector.setTextColor(context.getResources().getColor(R.color.ezm_c1));
                } else {
                    ivSelector.setTextColor(context.getResources().getColor(R.color.ezm_c4));
                }
            } else {
                ivSelector.setTextColor(context.getResources().getColor(R.color.ezm_c1));
            }
            ivSelector.setText(R.string.ezm_icon_selected);
        } else {
            ivSelector.setTextColor(context.getResources().getColor(R.color.ezm_c4));
            ivSelector.setText(R.string.ezm_icon_unselected);
        }
        // Enabled again on every bind because a recycled holder may have been disabled by an
        // earlier readOnly item. readOnly then overrides the icon, the colour and the enabled
        // state.
        ivSelector.setEnabled(true);
        if (mtSearchDTO.readOnly) {
            ivSelector.setTextColor(context.getResources().getColor(R.color.ezm_c1_dis));
            ivSelector.setText(R.string.ezm_icon_selected);
            ivSelector.setEnabled(false);
        }
    }

    // Builds "/parentName/.../orgName" by walking up the org tree.
    private String getParent(MtCorporationOrg org) {
        // A null org adds nothing, so the line shows only the corporation name. The recursion goes
        // as deep as the org chain.
        if (org == null) return "";
        if (org.parent != null) {
            return getParent(org.parent) + "/" + org.name;
        } else {
            return "/" + org.name;
        }
    }
}
