/*
 * Binds a selectable member row and toggles its selection. setData shows avatar, name, role and
 * external flag and picks one of four selector icons from the admin, selectable and selected
 * states. A tap on the content flips selected for a selectable non-admin, redraws the row and
 * reports the account to the context, which must implement CorporationAccountCallback. Admins and
 * unselectable members get only a toast.
 */
package com.ys7.ezm.ui.adapter.org;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.pellalio.vcs.CorporationAccountCallback;
import com.pellalio.vcs.CorporationAccountDto;
import com.ys7.ezm.R;
import com.ys7.ezm.ui.base.YsRvBaseHolder;
import com.ys7.ezm.ui.widget.TextCircleImageView;
import com.ys7.ezm.util.ToastUtils2;

public class MtMemberHolder extends YsRvBaseHolder<CorporationAccountDto> {
    @BindView(R.id.ivHeader)
    TextCircleImageView ivHeader;
    @BindView(R.id.tvMemberName)
    TextView tvMemberName;
    @BindView(R.id.tvRole)
    TextView tvRole;
    @BindView(R.id.viewLine)
    View viewLine;
    @BindView(R.id.cvExternalFlag)
    View cvExternalFlag;
    @BindView(R.id.ivSelector)
    AppCompatImageView ivSelector;
    private CorporationAccountDto memberDTO;

    public MtMemberHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @OnClick(R.id.llContent)
    public void onClick() {
        // The admin test comes first, so an admin row never toggles even when marked selectable.
        if(memberDTO.isCorporateAdmin()){
            ToastUtils2.showMessageRes(R.string.ys_mt_mem_cannot_select);
            return;
        }
        if(memberDTO.getData().selectable){
            // The flag on the shared data object is flipped in place, then notifyItemChanged
            // rebinds this row so the icon matches the new state.
            memberDTO.getData().selected = !memberDTO.getData().selected;
            getAdapter().notifyItemChanged(getAdapterPosition());
            ((CorporationAccountCallback)context).onAccountResult(memberDTO.getData());
        }else{
            ToastUtils2.showMessageRes(R.string.ys_mt_mem_cannot_cancel);
        }
    }

    @Override
    public void setData(CorporationAccountDto memberDTO) {
        this.memberDTO = memberDTO;
        // Clearing any pending Glide load and the old drawable stops a recycled row from showing
        // the previous member's portrait or receiving its late image; the name text remains as the
        // fallback when no portrait is set.
        Glide.with(context).clear(ivHeader);
        ivHeader.setImageDrawable(null);
        ivHeader.setText(memberDTO.getData().getCorpNickname());
        if (!TextUtils.isEmpty((memberDTO.getData().account.getPortrait()))) {
            Glide.with(context).load(memberDTO.getData().account.getPortrait()).into(ivHeader);
        }
        tvMemberName.setText(memberDTO.getData().getCorpNickname());
        // Icon order: admin gets the disabled unselected icon, a selectable member gets the
        // enabled selected or unselected icon, and anyone else gets the disabled selected icon.
        if(memberDTO.isCorporateAdmin()){
            ivSelector.setImageResource(R.drawable.ys_mt_svg_unselect_disable);
       }else  if(memberDTO.getData().selectable){
            if(memberDTO.getData().selected){
                ivSelector.setImageResource(R.drawable.ys_mt_svg_selected_enable);
            }else{
                ivSelector.setImageResource(R.drawable.ys_mt_svg_unselect_enable);
            }
        }else{
            ivSelector.setImageResource(R.drawable.ys_mt_svg_selected_disable);
        }
        // Only roles 1 and 2 get a label; other values blank the text so a recycled row drops its
        // old role.
        switch (memberDTO.getData().role){
            case 1:
                tvRole.setText(R.string.ys_mt_mem_role_creator);
                break;
            case 2:
                tvRole.setText(R.string.ys_mt_mem_role_manager);
                break;
            default:
                tvRole.setText("");
        }

        if(memberDTO.getData().member_type==1){
            //外部成员
            cvExternalFlag.setVisibility(View.VISIBLE);
        }else{
            cvExternalFlag.setVisibility(View.GONE);
        }
    }
}
