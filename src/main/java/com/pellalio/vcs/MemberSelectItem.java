package com.pellalio.vcs;

import android.text.TextUtils;
import android.view.View;

import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.SearchDuplicateEvent;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtCorporationAccount;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.ui.base.YsBaseDto;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * One corporation member in the member search (MemberSearchActivity / MemberSearchIMActivity,
 * MtSearchHolder). The selection lives in the screen's map of selected members, keyed by account
 * id and shared by every row: isMember says whether this member is in it, select adds or removes
 * it. readOnly rows (members already in the meeting) show as selected and cannot be changed.
 * fromIm rows also keep SelectionHolder in step (entries matched on id and corp_id); selecting an
 * account whose im_acc_id SelectionHolder already holds under another corp_id is refused and a
 * SearchDuplicateEvent(held, new) is posted instead.
 */
public class MemberSelectItem extends YsBaseDto<MtCorporationAccount> {
    private final String keyword;
    private final Map<String, MtGetMemberBean> selectedMembers;
    private final List<MtGetMemberBean> disabledMembers;
    private final boolean fromIm;
    public final boolean readOnly;
    public View.OnClickListener clickListener;
    private boolean checked;

    public MemberSelectItem(MtCorporationAccount data, String keyword, Map<String, MtGetMemberBean> selectedMembers,
                            List<MtGetMemberBean> disabledMembers, boolean readOnly, boolean fromIm) {
        super(data);
        this.keyword = keyword;
        this.selectedMembers = selectedMembers;
        this.disabledMembers = disabledMembers;
        this.readOnly = readOnly;
        this.fromIm = fromIm;
    }

    public MemberSelectItem(MtCorporationAccount data, String keyword, Map<String, MtGetMemberBean> selectedMembers,
                            List<MtGetMemberBean> disabledMembers, boolean readOnly, boolean fromIm,
                            View.OnClickListener clickListener, boolean selected) {
        this(data, keyword, selectedMembers, disabledMembers, readOnly, fromIm);
        this.clickListener = clickListener;
        if (selected) {
            select(true);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isMember() {
        return selectedMembers.containsKey(getData().account.id);
    }

    public boolean isSelf() {
        return TextUtils.equals(getData().account.id, EzmHelper.getInstance().getAccountId());
    }

    public void select(boolean select) {
        MtCorporationAccount member = getData();
        boolean held = false;
        Iterator<MtAccount> iterator = SelectionHolder.Companion.getSelectedAccounts().iterator();
        while (fromIm && iterator.hasNext()) {
            MtAccount account = iterator.next();
            if (select && TextUtils.equals(account.im_acc_id, member.account.im_acc_id)
                    && !TextUtils.equals(account.corp_id, member.account.corp_id)) { //跨企业 重名IM ID
                EventBus.getDefault().post(new SearchDuplicateEvent(account, member.account));
                return;
            }
            if (TextUtils.equals(account.id, member.account.id) && TextUtils.equals(account.corp_id, member.account.corp_id)) {
                held = true;
                if (!select) {
                    iterator.remove();
                }
            }
        }
        if (select) {
            selectedMembers.put(member.account.id,
                    new MtGetMemberBean(member.account, 0, member.member_type, member.third_corp_name));
            if (fromIm && !held) {
                SelectionHolder.Companion.addAccount(member.account);
            }
        } else {
            selectedMembers.remove(member.account.id);
        }
    }
}
