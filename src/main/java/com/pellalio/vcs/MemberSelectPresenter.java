/*
 * Drives a member picker that walks an organization tree, loads each org's sub-orgs and members
 * from the server, and tracks which accounts are selected. The org being shown is currentOrg.
 * Per-org state lives in three maps keyed by org id: the built display list, the offset of the
 * last member page loaded, and whether more members remain. loadRootOrg fetches sub-orgs and the
 * first member page together and builds the list. Later loadOrgPage calls append further pages,
 * and showOrg reuses a cached list when there is one. selectedMembers, keyed by account id, feeds
 * the selection flags, the search screen and the result Intent.
 */
package com.pellalio.vcs;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtListMemberResponseData;
import com.ys7.ezm.http.response.MtListOrgResponseData;
import com.ys7.ezm.http.response.bean.MtAccount;
import com.ys7.ezm.http.response.bean.MtCorporationAccount;
import com.ys7.ezm.http.response.bean.MtCorporationOrg;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.ui.MemberSearchActivity;
import com.ys7.ezm.ui.base.YsBaseDto;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberSelectPresenter implements MemberSelectContract {
    /**
     * Per org id, whether another member page should be offered; the value is also pushed to the
     * view through setLoadMoreEnabled.
     */
    private Map<String, Boolean> hasMoreMap = new HashMap<>();
    /**
     * Per org id, the offset of the last member page loaded successfully. The first load stores 0,
     * and each later page adds 20.
     */
    private Map<String, Integer> offsetMap = new HashMap<>();
    private VcsView view;
    private String corpId;
    private OrgNode currentOrg;
    /**
     * Per org id, the full display list built by the first load. Later pages are inserted into
     * this same list, and showOrg reuses it instead of fetching again.
     */
    private Map<String, List<YsBaseDto>> itemsByOrgMap = new HashMap<>();
    /**
     * Selected members keyed by account id. Seeded from the constructor, changed in
     * updateSelection, and replaced by results from the search screen.
     */
    private Map<String, MtGetMemberBean> selectedMembers = new HashMap<>();
    private boolean mSingleSelect;

    /**
     * The preselected list may be null; entries with the same account id collapse to the last one.
     * Registers itself with the view and reads corpId from the signed-in account. The loaders
     * return early when corpId is empty.
     */
    public MemberSelectPresenter(VcsView view, ArrayList<MtGetMemberBean> selected, boolean singleSelect) {
        this.view = view;
        mSingleSelect = singleSelect;
        if (selected != null) {
            for (MtGetMemberBean item : selected) {
                selectedMembers.put(item.account.id, item);
            }
        }
        view.setPresenter(this);
        this.corpId = EzmHelper.getInstance().getAccountData().corp.id;
    }

    @Override
    public void start() {
    }

    @Override
    public void loadOrgPage() {
        // Without a corporation id no request is made, and not even the waiting dialog is shown.
        if (TextUtils.isEmpty(this.corpId)) {
            return;
        }
        view.showWaitingDialog();
        loadOrgData(currentOrg, false);
    }

    /**
     * With isRoot true, rebuilds the org's whole list from a sub-org request and the first member
     * page. With false, fetches the next member page and merges it into the cached list.
     */
    private void loadOrgData(final OrgNode org, boolean isRoot) {
        if (isRoot) {
            Observable<BaseResponse<MtListOrgResponseData>> orgsObservable = RetrofitManager.getInstance()
                    .getService(VcsApi3.class)
                    .getOrgs(this.corpId, TextUtils.isEmpty(org.getOrg().id) ? "" : org.getOrg().id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            Observable<BaseResponse<MtListMemberResponseData>> membersObservable = RetrofitManager.getInstance()
                    .getService(VcsApi3.class)
                    .getOrgMembers(this.corpId, TextUtils.isEmpty(org.getOrg().id) ? "" : org.getOrg().id, 0, 20)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // zip waits for both responses and pairs them, so the list is built only after both
            // have arrived. A network error on either goes straight to the error consumer.
            Observable.zip(orgsObservable, membersObservable,
                    new BiFunction<BaseResponse<MtListOrgResponseData>, BaseResponse<MtListMemberResponseData>, List<YsBaseDto>>() {
                        @Override
                        public List<YsBaseDto> apply(BaseResponse<MtListOrgResponseData> responseOrg, BaseResponse<MtListMemberResponseData> responseMember) throws Exception {
                            List<YsBaseDto> itemList = new ArrayList<>();
                            if (responseOrg.succeed() && responseMember.succeed()) {
                                // Resets the page offset, so a later loadOrgPage for this org asks
                                // for offset 20.
                                offsetMap.put(org.getOrg().id, 0);
                                itemList.add(new ResultDto(org));

                                // 添加部门
                                itemList.add(new VoidDto(null));
                                if (null != responseOrg.data.items && responseOrg.data.items.size() > 0) {
                                    // Clearing the children first keeps a reload from adding each
                                    // sub-org twice.
                                    org.setChildren(null);
                                    for (MtCorporationOrg bean : responseOrg.data.items) {
                                        OrgNode itemOrgPesenter = new OrgNode(bean);
                                        org.addChild(itemOrgPesenter);
                                        PayloadDto dto = new PayloadDto(itemOrgPesenter);
                                        itemList.add(dto);
                                    }
                                } else {
                                    org.setChildren(null);
                                    itemList.add(new IntegerDto2(R.string.ezm_org_item_department_empty_txt));
                                }

                                // 添加人员
                                itemList.add(new EmptyDto3(null));
                                if (null != responseMember.data.items && responseMember.data.items.size() > 0) {
                                    for (MtCorporationAccount bean : responseMember.data.items) {
                                        // Members without an account object get one built from
                                        // nickname and account_id, because the selection code and
                                        // updateSelection read account.id.
                                        if (bean.account == null) {
                                            bean.account = new MtAccount();
                                            bean.account.nickname = bean.account.corp_nickname = bean.nickname;
                                            bean.account.id = bean.account_id;
                                        }
                                        MtGetMemberBean selectedAccount = selectedMembers.get(bean.account_id);
                                        bean.selected = selectedAccount != null;
                                        // A preselected member with role above 0 is shown selected
                                        // but marked not selectable.
                                        if (selectedAccount != null && selectedAccount.role > 0) {
                                            bean.selectable = false;
                                        }
                                        CorporationAccountDto dto = new CorporationAccountDto(bean, mSingleSelect);
                                        itemList.add(dto);
                                    }
                                } else {
                                    itemList.add(new IntegerDto(R.string.ezm_org_item_member_empty_txt));
                                }
                                // The list ends with this VoidRequestDto; later pages are inserted
                                // just before it.
                                itemList.add(new VoidRequestDto(null));
                                // Example: 20 members returned with total 45 enables loading more;
                                // 20 of 20, or an empty page, disables it.
                                if (responseMember.data.items != null && responseMember.data.items.size() > 0 && responseMember.data.items.size() < responseMember.data.total) {
                                    hasMoreMap.put(org.getOrg().id, true);
                                } else {
                                    hasMoreMap.put(org.getOrg().id, false);
                                }
                                itemsByOrgMap.put(org.getOrg().id, itemList);
                                view.completeRefresh();
                                view.setLoadMoreEnabled(hasMoreMap.get(org.getOrg().id));
                                return itemList;
                            }

                            // Throwing inside zip routes to the error consumer; the org response's
                            // message is used when both failed.
                            if (!responseOrg.succeed()) {
                                throw new Exception(responseOrg.msg);
                            } else {
                                throw new Exception(responseMember.msg);
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<YsBaseDto>>() {
                        @Override
                        public void accept(List<YsBaseDto> itemDTOS) {
                            view.dismissWaitingDialog();
                            view.completeRefresh();
                            view.showList(itemDTOS);
                            // Uses currentOrg rather than org, and passes true only when the
                            // current org has a parent, that is, below the root.
                            view.setEmptyVisible(currentOrg.getParent() != null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LoginErrorToaster.showLoginError(throwable);
                            view.dismissWaitingDialog();
                            view.completeRefresh();
                        }
                    });
        } else {
            // No stored offset means no page was loaded yet, so ask from 0; otherwise ask for the
            // next page, e.g. stored 20 gives 40. The offset is saved only on success, so a failed
            // page is requested again next time.
            Integer offset = offsetMap.get(org.getOrg().id);
            if (offset == null) {
                offset = 0;
            } else {
                offset = offset + 20;
            }
            final int finalOffset = offset;
            MeetingApi.listMembersPage(this.corpId, org.getOrg().id != null ? org.getOrg().id : "", offset, new YsCallback<BaseResponse<MtListMemberResponseData>>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    LoginErrorToaster.showLoginError(e);
                    view.dismissWaitingDialog();
                    view.completeRefresh();
                }

                @Override
                public void onNext(BaseResponse<MtListMemberResponseData> object) {
                    view.dismissWaitingDialog();
                    view.completeRefresh();
                    if (object.succeed()) {
                        offsetMap.put(org.getOrg().id, finalOffset);
                        List<YsBaseDto> itemList = itemsByOrgMap.get(org.getOrg().id);
                        // When no first load has cached a list for this org, nothing is merged,
                        // count stays 0 and load-more is turned off.
                        if (itemList != null && null != object.data.items && object.data.items.size() > 0) {
                            for (MtCorporationAccount bean : object.data.items) {
                                if (bean.account == null) {
                                    bean.account = new MtAccount();
                                    bean.account.nickname = bean.account.corp_nickname = bean.nickname;
                                    bean.account.id = bean.account_id;
                                }
                                MtGetMemberBean selectedAccount = selectedMembers.get(bean.account_id);
                                bean.selected = selectedAccount != null;
                                // On these later pages, a selected member is made not selectable
                                // only when it is the signed-in account.
                                if (selectedAccount != null && TextUtils.equals(EzmHelper.getInstance().getAccountData().account.id, selectedAccount.account.id)) {
                                    bean.selectable = false;
                                }
                                // Inserting at size minus one keeps new members ahead of the
                                // trailing VoidRequestDto.
                                itemList.add(itemList.size() - 1, new CorporationAccountDto(bean, mSingleSelect));
                            }
                        }

                        // Counts every member row in the merged list, first page included, and
                        // compares it with the server total. 40 rows with total 45 keeps load-more
                        // on; 45 turns it off.
                        int count = 0;
                        if (itemList != null) {
                            for (YsBaseDto item : itemList) {
                                if (item instanceof CorporationAccountDto) {
                                    count++;
                                }
                            }
                        }
                        view.showList(itemList);
                        hasMoreMap.put(org.getOrg().id, count > 0 && count < object.data.total);
                        view.setLoadMoreEnabled(hasMoreMap.get(org.getOrg().id));
                    } else {
                        view.showToast(object.msg);
                    }
                }
            });
        }
    }

    @Override
    public void loadRootOrg() {
        if (TextUtils.isEmpty(this.corpId)) {
            return;
        }
        view.showWaitingDialog();
        // Below the root, the current org is reloaded in place. At the root, or before any load, a
        // fresh root node named after the corporation replaces currentOrg, and its children are
        // rebuilt from the response.
        if (currentOrg != null && currentOrg.getParent() != null) {
            loadOrgData(currentOrg, true);
        } else {
            MtCorporationOrg rootOrg = new MtCorporationOrg();
            rootOrg.name = EzmHelper.getInstance().getAccountData().corp.name;
            currentOrg = new OrgNode(rootOrg);
            view.showTitle(currentOrg.getOrg().name);
            loadOrgData(currentOrg, true);
        }
    }

    @Override
    public void loadCurrentOrgMembers() {
        // Moves up one level. Does nothing at the root or before anything was shown; otherwise
        // shows the parent, from cache when it has been loaded.
        if (currentOrg == null || currentOrg.getParent() == null) {
            return;
        }
        showOrg(currentOrg.getParent());
    }

    @Override
    public void openMemberSearch() {
        ArrayList<MtGetMemberBean> selectedList = new ArrayList<>();
        for (Map.Entry<String, MtGetMemberBean> entry : selectedMembers.entrySet()) {
            selectedList.add(entry.getValue());
        }
        // Request code 3 is the one onActivityResultSelect accepts.
        MemberSearchActivity.launch(view.getActivity(), this.corpId, selectedList, 3);
    }

    @Override
    public void showOrg(OrgNode orgPresenter) {
        this.currentOrg = orgPresenter;
        // A cached org is shown without a request, with its load-more flag restored (false if none
        // was stored). Otherwise loadRootOrg fetches, reloading currentOrg in place when it has a
        // parent.
        List<YsBaseDto> items = itemsByOrgMap.get(currentOrg.getOrg().id);
        if (items != null) {
            view.showList(items);
            Boolean hasMore = hasMoreMap.get(currentOrg.getOrg().id);
            view.setLoadMoreEnabled(hasMore == null ? false : hasMore.booleanValue());
            view.setEmptyVisible(currentOrg.getParent() != null);
        } else {
            loadRootOrg();
        }
    }

    @Override
    public Intent buildResultIntent() {
        Intent data = new Intent();
        ArrayList<MtGetMemberBean> result = new ArrayList<>();
        for (Map.Entry<String, MtGetMemberBean> item : selectedMembers.entrySet()) {
            result.add(item.getValue());
        }
        // The same EXTRA_MEMBERS key is read back in onActivityResultSelect.
        data.putParcelableArrayListExtra("EXTRA_MEMBERS", result);
        return data;
    }

    @Override
    public void updateSelection(MtCorporationAccount changeBean) {
        String id = changeBean.account.id;
        // Adds only when newly selected and removes only when newly cleared, so repeated calls
        // change nothing. An existing entry keeps its stored role, and new entries get role 0.
        if (changeBean.selected && selectedMembers.get(id) == null) {
            selectedMembers.put(id, new MtGetMemberBean(changeBean.account, 0, changeBean.member_type, changeBean.third_corp_name));
        } else if (!changeBean.selected && selectedMembers.get(id) != null) {
            selectedMembers.remove(id);
        }
    }

    @Override
    public void onActivityResultSelect(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<MtGetMemberBean> members = data.getParcelableArrayListExtra("EXTRA_MEMBERS");
            if (members != null) {
                // The search result replaces the whole selection. Then every cached member row in
                // every org has its flag recomputed, and only the current org's list is redrawn.
                selectedMembers.clear();
                for (MtGetMemberBean item : members) {
                    selectedMembers.put(item.account.id, item);
                }
                for (Map.Entry<String, List<YsBaseDto>> item : itemsByOrgMap.entrySet()) {
                    for (YsBaseDto dto : item.getValue()) {
                        if (dto instanceof CorporationAccountDto) {
                            ((CorporationAccountDto) dto).getData().selected = selectedMembers.containsKey(((CorporationAccountDto) dto).getData().account_id);
                        }
                    }
                    if (currentOrg != null) {
                        if (TextUtils.equals(item.getKey(), currentOrg.getOrg().id)) {
                            view.showList(item.getValue());
                        }
                    }
                }
            }
        }
    }
}
