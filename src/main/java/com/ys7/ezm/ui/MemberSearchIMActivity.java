/*
 * Searches corporation members by keyword and lets the user pick accounts, one page at a time. The
 * two launch methods pack the extras, initData reads them, and initView wires the search box (the
 * IME search key and a 500 ms debounced text watcher) to searchMembers. searchMembers feeds
 * loadMembers, which calls MeetingApi.listMembersFull and turns the results into MemberSelectItem
 * rows. If the total is above 5, a header ObjectDto goes first; if nothing is found, a single
 * SearchEmptyDto row is shown. Selection state is shared through SelectionHolder.Companion and
 * shown by refreshSelectionView, and onBackPressed returns the selectedMembers map as
 * EXTRA_MEMBERS.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.DuplicateAccountDialog;
import com.pellalio.vcs.LoginErrorToaster;
import com.pellalio.vcs.MemberSelectItem;
import com.pellalio.vcs.ObjectDto;
import com.pellalio.vcs.PullRefreshListener;
import com.pellalio.vcs.SearchDebouncer;
import com.pellalio.vcs.SearchEmptyDto;
import com.pellalio.vcs.SelectionHolder;
import com.pellalio.vcs.UiUtils;
import com.ys7.ezm.R;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.entity.DuplicateEvent;
import com.ys7.ezm.entity.SearchDuplicateEvent;
import com.ys7.ezm.entity.UpdateDuplicateEvent;
import com.ys7.ezm.event.IMCreateSessionSuccessEvent;
import com.ys7.ezm.event.IMMembeRefreshEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtListMemberResponseData;
import com.ys7.ezm.http.response.bean.MtCorporationAccount;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.strategy.SetsController;
import com.ys7.ezm.ui.adapter.org.MtSearchEmptyHolder;
import com.ys7.ezm.ui.adapter.org.MtSearchHolder;
import com.ys7.ezm.ui.adapter.org.OutOfRange5Holder;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.widget.MtTextView;
import com.ys7.ezm.ui.widget.pulltorefresh.FooterLoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.Mode;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.ys7.ezm.util.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberSearchIMActivity extends YsBaseActivity {

  /**
   * Starts this screen for a result. context must be an Activity because of the cast below. A null
   * select is stored as -1, which loadMembers turns into a null member-type filter, so no type
   * filter is applied.
   */
  public static void launch(boolean fromIM, Context context, String corpId,String sessionId,
      ArrayList<MtGetMemberBean> selectedMembers,
      ArrayList<MtGetMemberBean> disableMembers, int addExternal, Integer select,
      boolean cooperate,boolean isSearchAll) {
    Intent intent = new Intent(context, MemberSearchIMActivity.class);
    intent.putExtra("EXTRA_CORP_ID", corpId);
    intent.putExtra("EXTRA_sessionId_ID", sessionId);
    intent.putExtra("EXTRA_isFromIM", fromIM);
    intent.putExtra("EXTRA_isSearchAll",isSearchAll);
    intent.putExtra("EXTRA_isCooperate", cooperate);
    intent.putExtra("EXTRA_MEMBER_TYPE", select == null ? -1 : select);
    intent.putParcelableArrayListExtra("EXTRA_MEMBERS", selectedMembers);

    intent.putParcelableArrayListExtra("DISABLE_EXTRA_MEMBERS", disableMembers);
    // addExternal is the request code the callers pass: the result (EXTRA_MEMBERS) goes back to them.
    ((Activity) context).startActivityForResult(intent, addExternal);
  }


  /**
   * Same as launch, but also passes MY_CORP_ID. When that extra is absent, loadMembers falls back
   * to the logged-in account's corp id.
   */
  public static void launchWithMyCorp(boolean fromIM, Context context, String corpId ,String myCorp,String sessionId,
      ArrayList<MtGetMemberBean> selectedMembers, ArrayList<MtGetMemberBean> disableMembers,
      int addExternal, Integer select, boolean cooperate,boolean isSearchAll) {
    Intent intent = new Intent(context, MemberSearchIMActivity.class);
    intent.putExtra("EXTRA_CORP_ID", corpId);
    intent.putExtra("MY_CORP_ID", myCorp);
    intent.putExtra("EXTRA_sessionId_ID", sessionId);
    intent.putExtra("EXTRA_isFromIM", fromIM);
    intent.putExtra("EXTRA_isSearchAll", isSearchAll);
    intent.putExtra("EXTRA_isCooperate", cooperate);
    intent.putExtra("EXTRA_MEMBER_TYPE", select == null ? -1 : select);
    intent.putParcelableArrayListExtra("EXTRA_MEMBERS", selectedMembers);
    intent.putParcelableArrayListExtra("DISABLE_EXTRA_MEMBERS", disableMembers);
    // addExternal is the request code the callers pass: the result (EXTRA_MEMBERS) goes back to them.
    ((Activity) context).startActivityForResult(intent, addExternal);
  }
  /**
   * Keyed by account.id, so two incoming members with the same id collapse to the last one. It is
   * filled in initData, handed to every row and returned in onBackPressed.
   */
  private Map<String, MtGetMemberBean> selectedMembers =
      new HashMap<String, MtGetMemberBean>();
  /**
   * Accounts whose rows are flagged as already in. initData replaces this with the intent's list,
   * or an empty list if the extra is missing, so later code never sees null.
   */
  private ArrayList<MtGetMemberBean> disableMembers = new ArrayList<MtGetMemberBean>();
  private boolean fromIM;
  /**
   * Given to every MemberSelectItem. It refreshes the selection bar and, when a member-type filter
   * is active, increments SelectionHolder's current id.
   */
  private View.OnClickListener selectListener;
  @BindView(4125)
  MtTextView ivClear;
  @BindView(4780)
  TextView tvCancel;


  String corpId;
  String myCorpId;
  String sessionId;
  @Override protected int provideLayoutId() {
    return R.layout.ys_mt_activity_search_im;
  }

  /**
   * Refreshes the selection bar and, if the box holds a keyword, reloads from offset 0. The rows
   * are then rebuilt against the current SelectionHolder state.
   */
  @Override protected void onResume() {
    super.onResume();
    refreshSelectionView();
    if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
      loadedCount = 0;
      loadMembers(etSearch.getText().toString().trim(), loadedCount);
    }
  }

  /**
   * Closes this screen once an IM session has been created.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(IMCreateSessionSuccessEvent event) {
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(SearchDuplicateEvent event) {

    // If the action reports isHiXun, only a toast is shown. Otherwise a dialog is built from the
    // event's old and new accounts. getAction is checked for null first.
    if (SetsController.INSTANCE.getAction() != null
            && SetsController.INSTANCE.getAction().isHiXun()) {
      ToastUtils2.showMessageRes(R.string.ys_im_select_dumps);
    } else {
      DuplicateEvent duplicateEvent = new DuplicateEvent(event.getOldAccount(), event.getNewAccount());
      DuplicateAccountDialog duplicateAccountDialog =
              new DuplicateAccountDialog(this, duplicateEvent);
      duplicateAccountDialog.show();
    }
  }

  /**
   * Two passes over the rows, each matching on im_acc_id and corp_id: the first deselects the old
   * account and the second selects the new one. Because deselecting runs first, a row that matches
   * both accounts ends up selected. Every MemberSelectItem is assumed to wrap an
   * MtCorporationAccount.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(UpdateDuplicateEvent event) {
    for (int i = 0; i < dataList.size(); i++) {
      if(dataList.get(i) instanceof MemberSelectItem) {
        MemberSelectItem memberSelectItem = (MemberSelectItem) dataList.get(i);
        if (TextUtils.equals(((MtCorporationAccount)memberSelectItem.getData()).account.im_acc_id,event.getOldAccount().im_acc_id)
                && TextUtils.equals(((MtCorporationAccount)memberSelectItem.getData()).account.corp_id,event.getOldAccount().corp_id)) {
          memberSelectItem.select(false);
          adapter.notifyItemChanged(i);
        }
      }
    }
    for (int i = 0; i < dataList.size(); i++) {
      if(dataList.get(i) instanceof MemberSelectItem) {
        MemberSelectItem memberSelectItem = (MemberSelectItem) dataList.get(i);
        if (TextUtils.equals(((MtCorporationAccount)memberSelectItem.getData()).account.im_acc_id,event.getNewAccount().im_acc_id)
                && TextUtils.equals(((MtCorporationAccount)memberSelectItem.getData()).account.corp_id,event.getNewAccount().corp_id)) {
          // 设置选中状态为1
          memberSelectItem.select(true);
          adapter.notifyItemChanged(i);
        }
      }
    }
  }



  /**
   * Shows "N selected" and a list of names joined by "、" and enables save. Names are appended
   * until the text reaches 50 characters, checked before each append, so the last name can push it
   * past 50. The trailing separator is then removed: "A", "B" gives "A、B、" and then "A、B". With no
   * selection the count is made INVISIBLE, which keeps its layout space, and save is disabled.
   */
  public void refreshSelectionView() {
    if (SelectionHolder.Companion.getSelectedAccounts().size() > 0) {
      tvSelected.setVisibility(View.VISIBLE);
      tvSelected.setText(getString(R.string.ys_im_group_sets_manage_member_select_format2,
              SelectionHolder.Companion.getSelectedAccounts().size()));
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < SelectionHolder.Companion.getSelectedAccounts().size(); i++) {
        if (sb.length() >= 50){
          break;
        }
        sb.append(SelectionHolder.Companion.getSelectedAccounts().get(i).getNickname()).append("、");
      }
      if (sb.length() > 0) {
        sb.deleteCharAt(sb.length() - 1);
      }
      tvSelectedNames.setText(sb.toString());
      btnSave.setEnabled(true);
    } else {
      tvSelected.setVisibility(View.INVISIBLE);
      tvSelected.setText("");
      tvSelectedNames.setText("");
      btnSave.setEnabled(false);
    }
  }

  @BindView(4990)
  AppCompatTextView tvSelected;
  @BindView(3821)
  Button btnSave;
  @BindView(4991)
  TextView tvSelectedNames;
  private int memberType;
  private boolean addExternal;
  /**
   * Clicking the selected count opens the selection through SetsController's action, and save
   * hands off to SelectionHolder.chooseMember.
   */
  @Override protected void initView() {
    ButterKnife.bind(this);
    tvSelected.setOnClickListener(v -> {
      SetsController.INSTANCE.getAction().onStartSelected(this);
    });
    btnSave.setOnClickListener(v -> {
              SelectionHolder.Companion.chooseMember(this);
    });
    selectListener = new View.OnClickListener() {
      @Override public void onClick(View view) {
        refreshSelectionView();
        if (memberType != -1) {
          SelectionHolder.Companion.setCurrentId(SelectionHolder.Companion.getCurrentId() + 1);
        }
      }
    };
    // Always returns true, so the editor action is consumed. A blank query clears the list instead
    // of searching.
    etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //搜索功能在这里实现
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
            UiUtils.hideSoftInput(etSearch);
            searchMembers(true);
          } else {
            dataList.clear();
            adapter.notifyDataSetChanged();
          }
        }

        return true;
      }
    });
    etSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

        // The keyword is captured when the text changes, but searchMembers reads the field again
        // when the debounced task runs 500 ms later.
        String keyword = etSearch.getText().toString().trim();
        SearchDebouncer.INSTANCE.postSearch(new SearchDebouncer.SearchTask() {
          @Override
          public void run() {
            if (!TextUtils.isEmpty(keyword)) {
              searchMembers(true);
            } else {
              dataList.clear();
              adapter.notifyDataSetChanged();
            }
          }
        }, 500L);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    pullToRefreshRecyclerView.setLoadingLayoutCreator(
        new PullToRefreshBase.LoadingLayoutCreator() {
          @Override
          public LoadingLayout createLoadingLayout(Context context, boolean headerOrFooter,
              PullToRefreshBase.Orientation orientation) {
            if (headerOrFooter) {
              return new HeaderLoadingLayout(MemberSearchIMActivity.this);
            } else {
              return new FooterLoadingLayout(MemberSearchIMActivity.this);
            }
          }
        });
    // Pulling starts disabled. loadMembers turns footer refresh on or off depending on whether
    // more results remain.
    pullToRefreshRecyclerView.setMode(Mode.DISABLED);
    // A header pull restarts from offset 0; a footer pull continues from loadedCount.
    pullToRefreshRecyclerView.setOnRefreshListener(new PullRefreshListener<RecyclerView>() {
      @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView, boolean headerOrFooter) {
        if (headerOrFooter) {
          searchMembers(true);
        } else {
          searchMembers(false);
        }
      }
    });
    pullToRefreshRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
    // Maps each row class to its layout and holder: the over-five header, member rows and the
    // empty-result row.
    pullToRefreshRecyclerView.getRefreshableView().setAdapter(adapter = new YsBaseAdapter(this, new ArrayList<YsDtoStyle>() {{
      this.add(new YsDtoStyle(ObjectDto.class, R.layout.ezm_search_out_of_range_item, OutOfRange5Holder.class));
      this.add(new YsDtoStyle(MemberSelectItem.class, R.layout.ys_mt_item_search_im, MtSearchHolder.class));
      this.add(new YsDtoStyle(SearchEmptyDto.class, R.layout.ys_mt_item_search_empty, MtSearchEmptyHolder.class));

    }}));
    etSearch.requestFocus();
  }

  /**
   * With reset, loadedCount goes to 0, which makes loadMembers clear the list and show the waiting
   * dialog.
   */
  private void searchMembers(boolean reset) {
    if (reset){
      loadedCount = 0;
    }
    loadMembers(etSearch.getText().toString().trim(), loadedCount);
  }



  /**
   * Reads the launch extras. EXTRA_IS_AddExternal defaults to false when absent, and the starting
   * members are keyed by account.id.
   */
  @Override protected void initData() {
    memberType = getIntent().getIntExtra("EXTRA_MEMBER_TYPE", -1);
    addExternal = getIntent().getBooleanExtra("EXTRA_IS_AddExternal", false);
    fromIM = getIntent().getBooleanExtra("EXTRA_isFromIM", false);
    isSearchAll = getIntent().getBooleanExtra("EXTRA_isSearchAll",false);
    isCooperate = getIntent().getBooleanExtra("EXTRA_isCooperate", false);
    corpId = getIntent().getStringExtra("EXTRA_CORP_ID");
    myCorpId = getIntent().getStringExtra("MY_CORP_ID");
    sessionId = getIntent().getStringExtra("EXTRA_sessionId_ID");
    ArrayList<MtGetMemberBean> members =
        getIntent().getParcelableArrayListExtra("EXTRA_MEMBERS");
    disableMembers = getIntent().getParcelableArrayListExtra("DISABLE_EXTRA_MEMBERS");
    if (disableMembers == null){
      disableMembers = new ArrayList<>();
    }
    if (members != null) {
      for (MtGetMemberBean member : members) {
        selectedMembers.put(member.account.id, member);
      }
    }

  }

  /**
   * Clearing the text fires the TextWatcher, whose debounced task then empties the list. Cancel
   * returns the result through onBackPressed.
   */
  @OnClick({ 4125, 4780 }) public void onViewClicked(View view) {
    int id = view.getId();
    if (id == R.id.ivClear) {
      etSearch.setText("");
    } else if (id == R.id.tvCancel) {
      onBackPressed();
    }
  }

  private List<YsBaseDto> dataList = new ArrayList<>();
  private YsBaseAdapter adapter;
  /**
   * Paging offset: the number of items received since the last reset.
   */
  private int loadedCount = 0;
  @BindView(4962)
  TextView tvRecordCount;
  @BindView(4527)
  PullToRefreshRecyclerView pullToRefreshRecyclerView;
  @BindView(3969)
  EditText etSearch;
  private boolean isSearchAll;
  private boolean isCooperate = false;

  /**
   * A from of 0 means a fresh search. The list is cleared here and again on success, so it holds
   * only the new first page.
   */
  private void loadMembers(String keyWord, final int from) {
    if (from == 0) {
      dataList.clear();
      showWaitingDialog();
    }
    // The notQueryRootGroup value comes from AppSettings, with a different getter when opened from
    // IM.
    String notQueryRootGroup = AppSettings.getFrameRateOptions();
    if (fromIM) {
      notQueryRootGroup = AppSettings.getNullPlaceholder();
    }
    // The field is filled from the logged-in account on first use and then reused.
    if (myCorpId == null){
      myCorpId = EzmHelper.getInstance().getAccountData().corp.id;
    }

    // Searches the passed corpId when cooperate is set, and the user's own corp otherwise.
    // Search-all passes null instead.
    String targetCorpId = isCooperate ?corpId : myCorpId;
    if (isSearchAll){
      targetCorpId = null;
    }
    // A memberType of -1 is sent as null, meaning no type filter.
    MeetingApi.listMembersFull(myCorpId,targetCorpId, null,
        keyWord.trim(),
        memberType != -1 ? memberType : null, notQueryRootGroup, from,
        new YsCallback<BaseResponse<MtListMemberResponseData>>() {
          // On failure the dialog and the refresh indicator are cleared and the error is shown.
          @Override public void onError(Throwable e) {
            dismissWaitingDialog();
            pullToRefreshRecyclerView.onRefreshComplete();
            LoginErrorToaster.showLoginError(e);
          }

          @Override
          public void onNext(BaseResponse<MtListMemberResponseData> baseHttpResponse) {
            dismissWaitingDialog();
            pullToRefreshRecyclerView.onRefreshComplete();
            if (baseHttpResponse.succeed()) {
              if (from == 0) {
                dataList.clear();
              }
              // Example: total 23 with a first page of 20 gives loadedCount 20, which is below 23,
              // so footer refresh stays on. The next page of 3 brings it to 23 and turns footer
              // refresh off. Null items count as 0.
              loadedCount += baseHttpResponse.data.items == null ? 0 : baseHttpResponse.data.items.size();
              pullToRefreshRecyclerView.setFooterRefreshEnabled(loadedCount < baseHttpResponse.data.total);

              if (baseHttpResponse.data.items != null &&  baseHttpResponse.data.items.size() > 0) {
                tvRecordCount.setText(String.format(getResources().getString(R.string.ys_mt_search_record_format),baseHttpResponse.data.total));
                for (MtCorporationAccount member : baseHttpResponse.data.items) {


                  // Copies the corp nickname onto the account and fills a missing corp_id from the
                  // outer record.
                  if (member.account != null) {
                    member.account.corp_nickname = member.nickname;
                    if (TextUtils.isEmpty(member.account.corp_id)) {
                      member.account.corp_id = member.corp_id;
                    }
                  }

                  // True if the account id matches any disabled member. A null account leaves it
                  // false.
                  boolean alreadyIn = false;
                  for (int i = 0; i < disableMembers.size(); i++) {
                    if (member.account != null && member.account.id.equals(
                        disableMembers.get(i).account.id)) {
                      alreadyIn = true;
                    }
                  }
                  // Checked against the shared selection, matching on id, im_acc_id and corp_id
                  // together.
                  Boolean isSelected = false;
                  for(int j = 0;j<SelectionHolder.Companion.getSelectedAccounts().size();j++){
                    if(TextUtils.equals(SelectionHolder.Companion.getSelectedAccounts().get(j).id, member.account.id)
                            && TextUtils.equals(SelectionHolder.Companion.getSelectedAccounts().get(j).im_acc_id, member.account.im_acc_id)
                            && TextUtils.equals(SelectionHolder.Companion.getSelectedAccounts().get(j).corp_id, member.account.corp_id)){
                      isSelected = true;
                    }
                  }
                  MemberSelectItem memberSelectItem =
                          new MemberSelectItem(member, keyWord.trim(), selectedMembers,
                                  disableMembers, alreadyIn,
                                  fromIM, selectListener,isSelected);
                  memberSelectItem.setChecked(addExternal);
                  dataList.add(memberSelectItem);

                }
                // outOfRangeTime 新记录到5位 处理
                if (baseHttpResponse.data.total > 5) {
                  // When the total is above 5 the count text is hidden. The header row is added
                  // only for the first page, so it appears once at the top.
                  tvRecordCount.setVisibility(View.GONE);
                  ObjectDto outOfRangeTime = new ObjectDto("");
                  if (from == 0) {
                    dataList.add(0, outOfRangeTime);
                  }
                } else {
                  tvRecordCount.setVisibility(View.VISIBLE);
                }
                adapter.update(dataList);
              }else{
                // No items: the count text is cleared and an empty-result row is added.
                tvRecordCount.setText("");
                SearchEmptyDto empty = new SearchEmptyDto(null);
                dataList.add(empty);
                adapter.update(dataList);
              }

            } else {
              // On a non-success response only the server message is shown.
              showToast(baseHttpResponse.msg);
            }
          }
        });
  }

  /**
   * The result comes from the map's values, so the order follows HashMap iteration, not the order
   * of selection.
   */
  @Override
  public void onBackPressed() {
    Intent intent = new Intent();
    ArrayList<MtGetMemberBean> members = new ArrayList<>();
    for (Map.Entry<String, MtGetMemberBean> entry : selectedMembers.entrySet()) {
      members.add(entry.getValue());
    }
    intent.putParcelableArrayListExtra("EXTRA_MEMBERS", members);
    setResult(RESULT_OK, intent);
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels any pending debounced search, so it cannot run after the screen is gone.
    SearchDebouncer.INSTANCE.cancelSearch();
  }

  @Override
  protected boolean registerEventBus() {
    return true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(IMMembeRefreshEvent event) {
  }

}
