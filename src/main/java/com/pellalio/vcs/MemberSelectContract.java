/*
 * Declares the presenter calls the org chooser makes. They load the root org, a page of orgs and
 * the current org's members, open the member search and switch to an OrgNode. Others update one
 * member's selection, handle a returned activity result and build the Intent that carries the
 * selection back.
 */
package com.pellalio.vcs;

import android.content.Intent;

import com.ys7.ezm.http.response.bean.MtCorporationAccount;
import com.ys7.ezm.ui.base.YsBasePresenter;

/**
 * 组织架构选人（ChooseMemberActivity）对 MemberSelectPresenter 的调用：逐级加载组织与成员、搜索、回传所选成员。
 */
public interface MemberSelectContract extends YsBasePresenter {

    void loadRootOrg();

    void loadOrgPage();

    void loadCurrentOrgMembers();

    void openMemberSearch();

    void showOrg(OrgNode org);

    Intent buildResultIntent();

    void updateSelection(MtCorporationAccount changeBean);

    void onActivityResultSelect(int requestCode, int resultCode, Intent data);
}
