/*
 * Lets the user search a corporation's members by keyword and returns the chosen members to the
 * calling activity. A static launch helper starts the screen for a result with the corp id and the
 * already selected members, and optionally a member type and a list of members to show as
 * disabled. initData reads these extras into fields and keys the selection by account id. A
 * keyboard search action calls searchMembers, which queries MeetingApi and rebuilds the list, with
 * each result row built around the shared selectedMembers map. Leaving by back or cancel returns
 * RESULT_OK with whatever that map then holds.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.AppSettings;
import com.pellalio.vcs.UiUtils;
import com.pellalio.vcs.ObjectDto;
import com.pellalio.vcs.LoginErrorToaster;
import com.pellalio.vcs.MemberSelectItem;
import com.pellalio.vcs.SearchEmptyDto;
import com.ys7.ezm.R;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtListMemberResponseData;
import com.ys7.ezm.http.response.bean.MtCorporationAccount;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.ui.adapter.org.MtSearchEmptyHolder;
import com.ys7.ezm.ui.adapter.org.MtSearchHolder;
import com.ys7.ezm.ui.adapter.org.OutOfRange5Holder;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.widget.MtTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberSearchActivity extends YsBaseActivity {

    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.ivClear)
    MtTextView ivClear;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvRecordCount)
    TextView tvRecordCount;
    @BindView(R.id.rvList)
    RecyclerView rvList;

    String corpId;
    /**
     * -1 means no type filter, and searchMembers then sends null for the type.
     */
    private int memberType;
    /**
     * Set only from an EXTRA_IS_AddExternal extra, otherwise false; every result row's checked
     * flag is set to this value.
     */
    private boolean addExternal;
    private boolean fromIm;
    private YsBaseAdapter adapter;
    /**
     * Keyed by account id, so a member passed twice in EXTRA_MEMBERS is kept once, with the later
     * entry winning; handed to every result row and read back in onBackPressed.
     */
    private Map<String, MtGetMemberBean> selectedMembers = new HashMap<>();
    /**
     * Replaced in initData by the DISABLE_EXTRA_MEMBERS list, or by an empty list when that extra
     * is absent.
     */
    private ArrayList<MtGetMemberBean> disabledMembers = new ArrayList<>();

    /**
     * Sends no member type, so initData falls back to -1 and the search is not filtered by type.
     */
    public static void launch(Activity activity, String corpId, ArrayList<MtGetMemberBean> selectedMembers, int requestCode) {
        Intent intent = new Intent(activity, MemberSearchActivity.class);
        intent.putExtra("EXTRA_CORP_ID", corpId);
        intent.putParcelableArrayListExtra("EXTRA_MEMBERS", selectedMembers);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null memberType is sent as -1, the same value initData uses when the extra is missing.
     */
    public static void launchWithType(Activity activity, String corpId, ArrayList<MtGetMemberBean> selectedMembers, int requestCode, Integer memberType) {
        Intent intent = new Intent(activity, MemberSearchActivity.class);
        intent.putExtra("EXTRA_CORP_ID", corpId);
        intent.putExtra("EXTRA_MEMBER_TYPE", memberType == null ? -1 : memberType);
        intent.putParcelableArrayListExtra("EXTRA_MEMBERS", selectedMembers);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * allMembers becomes the initial selection and defaultSelectedMembers the disabled list;
     * fromIm switches the last search argument to AppSettings.getNullPlaceholder().
     */
    public static void launchFromIm(boolean fromIm, Activity activity, String corpId, ArrayList<MtGetMemberBean> allMembers,
                                    ArrayList<MtGetMemberBean> defaultSelectedMembers, int requestCode, Integer memberType) {
        Intent intent = new Intent(activity, MemberSearchActivity.class);
        intent.putExtra("EXTRA_CORP_ID", corpId);
        intent.putExtra("EXTRA_isFromIM", fromIm);
        intent.putExtra("EXTRA_MEMBER_TYPE", memberType == null ? -1 : memberType);
        intent.putParcelableArrayListExtra("EXTRA_MEMBERS", allMembers);
        intent.putParcelableArrayListExtra("DISABLE_EXTRA_MEMBERS", defaultSelectedMembers);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_search;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Every editor action is consumed by returning true, but only the search action
                // with non-blank text starts a query.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keywords = etSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(keywords)) {
                        // 隐藏软键盘
                        UiUtils.hideSoftInput(etSearch);
                        // 搜索联系人
                        searchMembers(keywords);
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
                // The clear button shows only while the field holds text, so clearing it through
                // ivClear also hides ivClear.
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Registers one layout and holder per dto class: ObjectDto for the header row added when
        // there are more than five results, MemberSelectItem for each member, and SearchEmptyDto
        // for the no-results row.
        adapter = new YsBaseAdapter(this, new ArrayList<YsDtoStyle>() {{
            add(new YsDtoStyle(ObjectDto.class, R.layout.ezm_search_out_of_range_item, OutOfRange5Holder.class));
            add(new YsDtoStyle(MemberSelectItem.class, R.layout.ys_mt_item_search, MtSearchHolder.class));
            add(new YsDtoStyle(SearchEmptyDto.class, R.layout.ys_mt_item_search_empty, MtSearchEmptyHolder.class));
        }});
        rvList.setAdapter(adapter);
        etSearch.requestFocus();
    }

    @Override
    protected void initData() {
        memberType = getIntent().getIntExtra("EXTRA_MEMBER_TYPE", -1);
        addExternal = getIntent().getBooleanExtra("EXTRA_IS_AddExternal", false);
        fromIm = getIntent().getBooleanExtra("EXTRA_isFromIM", false);
        corpId = getIntent().getStringExtra("EXTRA_CORP_ID");
        List<MtGetMemberBean> members = getIntent().getParcelableArrayListExtra("EXTRA_MEMBERS");
        // getParcelableArrayListExtra returns null when the extra is absent, as with launch and
        // launchWithType, hence the fallback below.
        disabledMembers = getIntent().getParcelableArrayListExtra("DISABLE_EXTRA_MEMBERS");
        if (disabledMembers == null) {
            disabledMembers = new ArrayList<>();
        }
        if (members != null) {
            for (MtGetMemberBean m : members) {
                // Each passed member needs a non-null account, because its id becomes the map key.
                selectedMembers.put(m.account.id, m);
            }
        }
    }

    /**
     * Cancel goes through onBackPressed, so it also returns the current selection.
     */
    @OnClick({R.id.ivClear, R.id.tvCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivClear:
                etSearch.setText("");
                break;
            case R.id.tvCancel:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows a waiting dialog, sends the keyword query, and on a reply replaces the whole list; the
     * dialog is dismissed on both the reply and error paths.
     */
    private void searchMembers(String keywords) {
        // 添加 加载框
        showWaitingDialog();
        // The last request argument defaults to AppSettings.getFrameRateOptions() and is swapped
        // for getNullPlaceholder() when the screen was opened from IM.
        String defaultCorp = AppSettings.getFrameRateOptions();
        if (fromIm) defaultCorp = AppSettings.getNullPlaceholder();
        MeetingApi.listMembersByGroup(
                corpId, null, keywords.trim(),
                memberType == -1 ? null : memberType, defaultCorp,
                new YsCallback<BaseResponse<MtListMemberResponseData>>() {
                    @Override
                    public void onNext(BaseResponse<MtListMemberResponseData> response) {
                        dismissWaitingDialog();
                        if (response.succeed()) {
                            List<YsBaseDto> dtos = new ArrayList<>();
                            // A successful reply with null or empty items falls through to the
                            // empty-row branch below.
                            if (null != response.data.items && response.data.items.size() > 0) {
                                tvRecordCount.setText(String.format(getResources().getString(R.string.ys_mt_search_record_format), response.data.total));
                                // 遍历 items
                                for (MtCorporationAccount item : response.data.items) {
                                    // 添加名称以及企业ID
                                    if (null != item.account) {
                                        // Copies the membership nickname onto the account, and
                                        // fills a missing account corp_id from the membership, so
                                        // each row finds both on the account object.
                                        item.account.corp_nickname = item.nickname;
                                        if (TextUtils.isEmpty(item.account.corp_id)) {
                                            item.account.corp_id = item.corp_id;
                                        }
                                    }

                                    // A row is disabled when its account id matches any account in
                                    // disabledMembers; items without an account are never
                                    // disabled.
                                    boolean disable = false;
                                    // 标记disabledMembers中的成员
                                    for (int i = 0; i < disabledMembers.size(); ++i) {
                                        if (null != item.account && item.account.id.equals(disabledMembers.get(i).account.id)) {
                                            disable = true;
                                        }
                                    }

                                    MemberSelectItem child = new MemberSelectItem(item,
                                            keywords.trim(), selectedMembers, disabledMembers, disable, fromIm);
                                    child.setChecked(addExternal);
                                    dtos.add(child);
                                }
                                // total is the server's count, not items.size(). For total 12, the
                                // count text is hidden and an ObjectDto header goes in at position
                                // 0. For total 3, the formatted count text stays visible and no
                                // header is added.
                                if (response.data.total > 5) {
                                    tvRecordCount.setVisibility(View.GONE);
                                    dtos.add(0, new ObjectDto(""));
                                } else {
                                    tvRecordCount.setVisibility(View.VISIBLE);
                                }
                                adapter.update(dtos);
                            } else {
                                // Clears the count text and shows a single SearchEmptyDto row in
                                // place of the earlier results.
                                tvRecordCount.setText("");
                                dtos.add(new SearchEmptyDto(null));
                                adapter.update(dtos);
                            }
                        } else {
                            // A failed reply leaves the previous list on screen and only shows the
                            // server message.
                            showToast(response.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissWaitingDialog();
                        LoginErrorToaster.showLoginError(e);
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {

        // Returns the selection in HashMap iteration order, not the order members were passed in.
        // The result is RESULT_OK even when the user leaves through cancel.
        Intent intent = new Intent();
        ArrayList<MtGetMemberBean> result = new ArrayList<>();
        for (Map.Entry<String, MtGetMemberBean> entry : selectedMembers.entrySet()) {
            result.add(entry.getValue());
        }
        intent.putParcelableArrayListExtra("EXTRA_MEMBERS", result);
        setResult(android.app.Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
