/*
 * Lets the user pick members from an organization tree and hands the selection back to the caller
 * as the activity result. The screen only draws things. MemberSelectPresenter, created in
 * initData, does the loading, navigation and selection work, and calls back through the VcsView
 * methods to fill the list, set the title and refresh state, and show or hide the ivBack card.
 * Taps and pulls in the UI go to the presenter, and the presenter's result intent is returned on
 * back press.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.CorporationAccountCallback;
import com.pellalio.vcs.EmptyDto3;
import com.pellalio.vcs.IntegerDto;
import com.pellalio.vcs.IntegerDto2;
import com.pellalio.vcs.MemberSelectContract;
import com.pellalio.vcs.MemberSelectPresenter;
import com.pellalio.vcs.OrgNode;
import com.pellalio.vcs.PayloadDto;
import com.pellalio.vcs.PullRefreshListener;
import com.pellalio.vcs.ResultCallback;
import com.pellalio.vcs.ResultDto;
import com.pellalio.vcs.CorporationAccountDto;
import com.pellalio.vcs.VcsView;
import com.pellalio.vcs.VoidDto;
import com.pellalio.vcs.VoidRequestDto;
import com.ys7.ezm.R;
import com.ys7.ezm.http.response.bean.MtCorporationAccount;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.ui.adapter.org.MtBigDividerHolder;
import com.ys7.ezm.ui.adapter.org.MtComPathHolder;
import com.ys7.ezm.ui.adapter.org.MtDepartmentEmptyHolder;
import com.ys7.ezm.ui.adapter.org.MtDepartmentHolder;
import com.ys7.ezm.ui.adapter.org.MtDepartmentTitleHolder;
import com.ys7.ezm.ui.adapter.org.MtMemberEmptyHolder;
import com.ys7.ezm.ui.adapter.org.MtMemberHolder;
import com.ys7.ezm.ui.adapter.org.MtMemberTitleHolder;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.widget.MtTitleBar;
import com.ys7.ezm.ui.widget.pulltorefresh.FooterLoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.Mode;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChooseMemberActivity extends YsBaseActivity implements VcsView, ResultCallback, CorporationAccountCallback {

    /**
     * Carries the caller's already selected members into this screen as a parcelable list.
     */
    public static final String EXTRA_MEMBERS = "EXTRA_MEMBERS";
    /**
     * Boolean handed to the presenter; initData falls back to true when the extra is absent.
     */
    public static final String EXTRA_MEMBERS_ACCESS = "EXTRA_MEMBERS_ACCESS";

    private YsBaseAdapter adapter;
    /**
     * Stays null until the MemberSelectPresenter constructor calls setPresenter, so every handler
     * below depends on initData having run first.
     */
    private MemberSelectContract presenter;
    @BindView(R.id.titleBar)
    MtTitleBar titleBar;
    @BindView(R.id.pullToRefreshRecyclerView)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    @BindView(R.id.ivBack)
    CardView ivBack;
    private ArrayList<MtGetMemberBean> members;

    /**
     * Packs the current members and the emptyActor flag into the intent. The result set in
     * onBackPressed reaches the calling activity's onActivityResult under this requestCode.
     */
    public static void startForResult(Activity activity, ArrayList<MtGetMemberBean> members, int requestCode, boolean emptyActor) {
        Intent intent = new Intent(activity, ChooseMemberActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_MEMBERS, members);
        intent.putExtra(EXTRA_MEMBERS_ACCESS, emptyActor);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_choose_member;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.openMemberSearch();
            }
        });
        // Header and footer get different loading views, and both are built on this activity
        // rather than on the context argument.
        pullToRefreshRecyclerView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout createLoadingLayout(Context context, boolean headLayout, PullToRefreshBase.Orientation orientation) {
                LoadingLayout loadingLayout;
                if (headLayout)
                    loadingLayout = new HeaderLoadingLayout(ChooseMemberActivity.this);
                else
                    loadingLayout = new FooterLoadingLayout(ChooseMemberActivity.this);
                return loadingLayout;
            }
        });
        // BOTH allows pull-down and pull-up, and setLoadMoreEnabled later turns the footer on or
        // off as the presenter decides.
        pullToRefreshRecyclerView.setMode(Mode.BOTH);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView, boolean header) {
                // Pulling down reloads from the root organization, while pulling up asks for the
                // next page of the current one.
                if (header) presenter.loadRootOrg();
                else presenter.loadOrgPage();
            }
        });
        final RecyclerView recyclerView = pullToRefreshRecyclerView.getRefreshableView();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each entry pairs a DTO class with a row layout and a holder class, and the adapter uses
        // this table for the items passed to showList.
        recyclerView.setAdapter(adapter = new YsBaseAdapter(this, new ArrayList<YsDtoStyle>() {{
            add(new YsDtoStyle(ResultDto.class, R.layout.ezm_org_item_department_path, MtComPathHolder.class));
            add(new YsDtoStyle(PayloadDto.class, R.layout.ezm_org_item_department, MtDepartmentHolder.class));
            add(new YsDtoStyle(VoidDto.class, R.layout.ezm_org_item_department_title, MtDepartmentTitleHolder.class));
            add(new YsDtoStyle(CorporationAccountDto.class, R.layout.ezm_org_item_member_selector, MtMemberHolder.class));
            add(new YsDtoStyle(EmptyDto3.class, R.layout.ezm_org_item_member_title, MtMemberTitleHolder.class));
            add(new YsDtoStyle(VoidRequestDto.class, R.layout.ezm_org_item_big_divider, MtBigDividerHolder.class));
            add(new YsDtoStyle(IntegerDto.class, R.layout.ezm_org_item_empty, MtMemberEmptyHolder.class));
            // IntegerDto and IntegerDto2 share the same empty layout but bind through different
            // holders, one for members and one for departments.
            add(new YsDtoStyle(IntegerDto2.class, R.layout.ezm_org_item_empty, MtDepartmentEmptyHolder.class));
        }}));
    }


    @Override
    protected void initData() {
        // This is null if the activity was started without the extra, and it goes to the presenter
        // unchanged.
        members = getIntent().getParcelableArrayListExtra(EXTRA_MEMBERS);
        // the presenter registers itself through setPresenter
        new MemberSelectPresenter(this, members, getIntent().getBooleanExtra(EXTRA_MEMBERS_ACCESS, true));
        // This works only because the constructor call above has already set presenter through
        // setPresenter.
        presenter.loadRootOrg();
    }

    @Override
    public void onResult(OrgNode node) {
        // Navigation to the given node is left entirely to the presenter.
        presenter.showOrg(node);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super because super finishes the activity, and a result set
        // after that would not reach the caller.
        setResult(Activity.RESULT_OK, presenter.buildResultIntent());
        super.onBackPressed();
    }

    @Override
    public void onAccountResult(MtCorporationAccount account) {
        presenter.updateSelection(account);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its requestCode, including results from screens the
        // presenter opened, such as the member search.
        presenter.onActivityResultSelect(requestCode, resultCode, data);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @OnClick(R.id.ivBack)
    public void onClick(View view) {
        // Only ivBack is bound to this handler, and a tap on it reloads the members of the current
        // org.
        if (view.getId() == R.id.ivBack) presenter.loadCurrentOrgMembers();
    }

    @Override
    public void completeRefresh() {
        // Wrapped in runOnUiThread so the presenter may call it from a thread other than the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullToRefreshRecyclerView.onRefreshComplete();
            }
        });
    }

    @Override
    public void setLoadMoreEnabled(final boolean pullUp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passing false turns off the footer, so pulling up no longer triggers
                // loadOrgPage.
                pullToRefreshRecyclerView.setFooterRefreshEnabled(pullUp);
            }
        });
    }

    @Override
    public void showList(List<YsBaseDto> dtos) {
        // Hands the presenter's list to the adapter, whose style table from initView maps each DTO
        // to a row.
        adapter.update(dtos);
    }

    @Override
    public void showTitle(String msg) {
        titleBar.setTitle(msg);
    }

    @Override
    public void setEmptyVisible(boolean emptyVisible) {
        // Uses GONE rather than INVISIBLE so the card takes up no space while it is hidden.
        ivBack.setVisibility(emptyVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPresenter(MemberSelectContract presenter) {
        this.presenter = presenter;
    }
}
