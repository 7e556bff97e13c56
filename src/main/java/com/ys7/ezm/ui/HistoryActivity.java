/*
 * Shows the user's meeting-entry history as a paged, date-grouped list with a pinned date header
 * that follows scrolling. loadLogs fetches pages of 20 from MeetingApi.getRoomEnterLogs and
 * appends them to dataList, inserting a ConferenceLogDto date row before the first record of each
 * new day and a ConferenceLogDto2 row for each record; a refresh that returns nothing shows an
 * EmptyResultDto row. The pull-down, the pull-up, initData and MtCreateEvent all lead into
 * loadLogs. pageOffset, loadedCount and seenDates carry the paging and grouping state between
 * calls. The scroll listener reads the adapter's data to fill and push the itemTitle header, and
 * onContextItemSelected deletes one record and patches the list in place.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellalio.vcs.ConferenceLogDto;
import com.pellalio.vcs.ConferenceLogDto2;
import com.pellalio.vcs.DateTimeUtils;
import com.pellalio.vcs.EmptyResultDto;
import com.pellalio.vcs.LoginErrorToaster;
import com.pellalio.vcs.OnPullEventListener;
import com.pellalio.vcs.PullRefreshListener;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.event.MtCreateEvent;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.MtRoomEnterLogsResponseData;
import com.ys7.ezm.http.response.bean.MtConferenceLog;
import com.ys7.ezm.ui.adapter.my.HistoryDateHolder;
import com.ys7.ezm.ui.adapter.my.HistoryEmptyHolder;
import com.ys7.ezm.ui.adapter.my.HistoryItemHolder;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.widget.pulltorefresh.FooterLoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.HeaderLoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.LoadingLayout;
import com.ys7.ezm.ui.widget.pulltorefresh.Mode;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshBase;
import com.ys7.ezm.ui.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.ys7.ezm.ui.widget.pulltorefresh.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryActivity extends YsBaseActivity {

    /**
     * Height of the pinned header in pixels, read on each scroll-state change; it is 0 until the
     * first such change.
     */
    int titleHeight;
    @BindView(R2.id.pullToRefreshRecyclerView)
    PullToRefreshRecyclerView pullToRefreshRecyclerView;
    @BindView(R2.id.itemTitle)
    FrameLayout itemTitle;
    @BindView(R2.id.tvWeek)
    TextView tvWeek;
    @BindView(R2.id.tvDate)
    TextView tvDate;

    private YsBaseAdapter adapter;
    /**
     * Offset of the last page that loaded successfully; advanced by 20 for each load-more and
     * reset to 0 on refresh.
     */
    private int pageOffset = 0;
    /**
     * Number of records received since the last refresh, not counting date or empty rows; compared
     * with the server total to decide whether load-more stays enabled.
     */
    private int loadedCount = 0;
    private List<YsBaseDto> dataList = new ArrayList<>();
    /**
     * Days that already have a date row, keyed as yyyy-MM-dd; the map persists across pages, so a
     * day split by a page boundary gets only one header.
     */
    private Map<String , Boolean> seenDates = new HashMap<>();

    public static void start(Activity context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_mt_activity_history;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);

        pullToRefreshRecyclerView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout createLoadingLayout(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                if (headerOrFooter) {
                    return new HeaderLoadingLayout(HistoryActivity.this);
                } else {
                    return new FooterLoadingLayout(HistoryActivity.this);
                }
            }
        });
        // BOTH enables the header pull for refresh and the footer pull for the next page; loadLogs
        // later switches the footer on or off.
        pullToRefreshRecyclerView.setMode(Mode.BOTH);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView, boolean refresh) {
                // The boolean tells loadLogs whether to reload from offset 0 or to fetch the next
                // page.
                loadLogs(refresh);
            }
        });

        RecyclerView recyclerView = pullToRefreshRecyclerView.getRefreshableView();

        pullToRefreshRecyclerView.setOnPullEventListener(new OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> recyclerViewPullToRefreshBase, State state, Mode mode) {
                // The pinned header is hidden while pulling; the next onScrolled makes it visible
                // again.
                if (state == State.PULL_TO_REFRESH || state == State.RELEASE_TO_REFRESH) {
                    itemTitle.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                titleHeight = itemTitle.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // The header is made visible on every scroll; the branches below hide it again
                    // when the top row carries no log or the list is back at its start.
                    itemTitle.setVisibility(View.VISIBLE);

                    int visibleItemPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    YsBaseDto item = adapter.getmData().get(visibleItemPos);
                    // Rows whose data is not an MtConferenceLog hide the header instead of
                    // updating it.
                    if (item.getData() instanceof MtConferenceLog) {
                        updateDateHeader((MtConferenceLog) item.getData());

                        if (dy > 0) {   //向上滑动
                            itemTitle.setVisibility(View.VISIBLE);

                            // Looks at the row just below the first visible one, which is the next
                            // row that can collide with the pinned header.
                            visibleItemPos++;

                            // 当前itemList顶部被滑出去的item位置
                            View view = null;
                            if (visibleItemPos < adapter.getItemCount()) {
                                if (adapter.getmData().get(visibleItemPos) instanceof ConferenceLogDto) {
                                    // 想象 itemList头部界面有一条线，将要被挤出去的下一个Item顶部高度大于这个线时未触碰到，小于意味着该Item高度已经大于这条线，已经被越过
                                    view = layoutManager.findViewByPosition(visibleItemPos);
                                    if (view == null) {
                                        return;
                                    }
                                    // Example: with titleHeight 40 and the next date row's top at
                                    // 15, the header content scrolls up by 25.
                                    if (view.getTop() < titleHeight) {
                                        // 按下一个日期项与标题重叠的距离，把标题向上推出
                                        itemTitle.scrollTo(0,titleHeight - view.getTop());
                                    } else {
                                        // Every other case resets the header to its resting
                                        // position, so a partial push left from an earlier frame
                                        // does not linger.
                                        itemTitle.scrollTo(0,0);
                                    }
                                } else {
                                    itemTitle.scrollTo(0,0);
                                }
                            } else {
                                itemTitle.scrollTo(0,0);
                            }
                        } else {    //向下滑动
                            View view = null;
                            // When scrolling down, the row below the first visible one decides
                            // whether the header is still pushed.
                            int visibleItemPosition = visibleItemPos + 1;
                            view = layoutManager.findViewByPosition(visibleItemPosition);

                            // Returns without calling super.onScrolled when that row is not laid
                            // out.
                            if (view == null) {
                                return;
                            }

                            // At position 0 the header stays hidden while the row below is still
                            // at or under its bottom edge, and is shown unpushed once that row
                            // rises above it.
                            if (visibleItemPos == 0) {
                                if (view.getTop() >= titleHeight) {
                                    itemTitle.scrollTo(0, 0);
                                    itemTitle.setVisibility(View.GONE);
                                } else {
                                    itemTitle.scrollTo(0, 0);
                                    itemTitle.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Away from the top, only a date row below gets the push; example:
                                // titleHeight 40 and a top of 30 give an offset of 10.
                                if (visibleItemPosition < adapter.getItemCount()
                                        && adapter.getmData().get(visibleItemPosition) instanceof ConferenceLogDto) {
                                    if (view.getTop() >= titleHeight) {
                                        itemTitle.scrollTo(0, 0);
                                        itemTitle.setVisibility(View.VISIBLE);
                                    } else {
                                        itemTitle.scrollTo(0, titleHeight - view.getTop());
                                        itemTitle.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } else {
                        itemTitle.setVisibility(View.GONE);
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new YsBaseAdapter(HistoryActivity.this, new ArrayList<YsDtoStyle>() {{
            this.add(
                    new YsDtoStyle(
                            ConferenceLogDto2.class,
                            R.layout.ys_mt_item_history,
                            HistoryItemHolder.class
                    )
            );
            this.add(
                    new YsDtoStyle(
                            ConferenceLogDto.class,
                            R.layout.ys_mt_item_history_date,
                            HistoryDateHolder.class
                    )
            );
            this.add(
                    new YsDtoStyle(
                            EmptyResultDto.class,
                            R.layout.ys_mt_item_history_empty,
                            HistoryEmptyHolder.class
                    )
            );
        }});
        recyclerView.setAdapter(adapter);
    }

    private void updateDateHeader(MtConferenceLog data) {
        if (data == null) {
            return;
        }
        // begin_at is treated as seconds and converted to milliseconds for DateTimeUtils.
        long timeMillis = data.begin_at * 1000L;
        String formatTime = DateTimeUtils.formatTime(timeMillis, "M月d日");
        tvDate.setText(formatTime);

        // Today and yesterday get fixed labels; older days show the weekday name.
        if (DateTimeUtils.isToday(timeMillis)) {
            tvWeek.setText(tvWeek.getContext().getString(R.string.ys_mt_home_item_today));
        } else if (DateTimeUtils.isYesterday(timeMillis)) {
            tvWeek.setText(R.string.ys_mt_home_item_yesterday);
        } else {
            tvWeek.setText(DateTimeUtils.weekdayName(timeMillis));
        }
    }

    @Override
    protected void initData() {
        loadLogs(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id serves as the index into dataList, so the context menu has to be built
        // with the row position as its item id.
        final int position = item.getItemId();
        // The row at that index is expected to be a record row, not a date or empty row.
        ConferenceLogDto2 data = (ConferenceLogDto2) dataList.get(position);
        if (!TextUtils.isEmpty(((MtConferenceLog) data.getData()).id)) {
            showWaitingDialog();
            MeetingApi.deleteMyConferenceLog(((MtConferenceLog) data.getData()).id, new YsCallback<BaseResponse>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);

                    LoginErrorToaster.showLoginError(e);
                    dismissWaitingDialog();
                }

                @Override
                public void onNext(BaseResponse baseResponse) {
                    dismissWaitingDialog();

                    if (baseResponse.succeed()) {
                        // Removing the only remaining record replaces the list with a single empty
                        // row and redraws everything; otherwise only that row is animated out.
                        dataList.remove(position);
                        if (dataList.size() == 0) {
                            dataList.add(new EmptyResultDto(null));
                            adapter.update(dataList);
                        } else {
                            adapter.notifyItemRemoved(position);
                        }
                    } else {
                        showToast(baseResponse.msg);
                    }
                }
            });
        }
        // The delete request is asynchronous; the menu event is passed to the base class
        // immediately.
        return super.onContextItemSelected(item);
    }

    private void loadLogs(boolean refresh) {
        showWaitingDialog();

        // Example: a refresh asks for offset 0; after the pages at 0 and 20 have loaded, a
        // load-more asks for 40. The field is updated only when the response succeeds, so a failed
        // load-more retries the same offset.
        final int pageOffset = refresh ? 0 : this.pageOffset + 20;
        MeetingApi.getRoomEnterLogs(pageOffset, 20, new YsCallback<BaseResponse<MtRoomEnterLogsResponseData>>() {
            @Override
            public void onError(Throwable throwable) {
                dismissWaitingDialog();
                // onRefreshComplete is called on both error and response to end the pull
                // animation.
                pullToRefreshRecyclerView.onRefreshComplete();

                LoginErrorToaster.showLoginError(throwable);
                itemTitle.setVisibility(View.GONE);
            }

            @Override
            public void onNext(BaseResponse<MtRoomEnterLogsResponseData> response) {
                dismissWaitingDialog();
                pullToRefreshRecyclerView.onRefreshComplete();

                if (response.succeed()) {
                    // The list is cleared only once a refresh succeeds, so a failed refresh leaves
                    // the old list on screen.
                    if (refresh) {
                        dataList.clear();
                        seenDates.clear();
                        loadedCount = 0;
                    }

                    HistoryActivity.this.pageOffset = pageOffset;

                    if (response.data.items != null && response.data.items.size() > 0) {
                        // Counts raw records only; the date rows added below do not affect the
                        // comparison with the total.
                        loadedCount += response.data.items.size();
                        for (int i = 0; i < response.data.items.size(); i++) {
                            MtConferenceLog bean = response.data.items.get(i);

                            String formatTimeStr = DateTimeUtils.formatTime(bean.begin_at * 1000L, "yyyy-MM-dd");
                            // This is the first record of a day not seen yet, so a date row is
                            // inserted before it.
                            if (seenDates.get(formatTimeStr) == null) {
                                //加入虚拟日期Model dataList 隔开记录
                                seenDates.put(formatTimeStr, true);

                                // 标记上一个日期分组的最后一条记录
                                if (dataList.size() > 0) {
                                    YsBaseDto itemData = dataList.get(dataList.size() - 1);

                                    if (itemData instanceof ConferenceLogDto2) {
                                        ((ConferenceLogDto2) itemData).selected = true;
                                    }
                                }

                                dataList.add(new ConferenceLogDto(bean));
                            }

                            // The page's last record is added with the true flag and skips the
                            // plain add below, so each bean produces exactly one record row.
                            if (response.data.items.size() == i + 1) {
                                //最有一条记录
                                dataList.add(new ConferenceLogDto2(bean,true));
                                continue;
                            }

                            dataList.add(new ConferenceLogDto2(bean));
                        }

                        // The adapter receives the whole accumulated list even on load-more,
                        // because dataList is appended to rather than replaced.
                        adapter.update(dataList);
                    } else {
                        // An empty load-more page changes nothing on screen; only an empty refresh
                        // shows the empty row.
                        if (refresh) {
                            dataList.add(new EmptyResultDto(null));

                            itemTitle.setVisibility(View.GONE);
                            adapter.update(dataList);
                        }
                    }

                    // Example: a total of 45 gives pages of 20, 20 and 5; loadedCount reaches 45
                    // after the third page and the footer pull is disabled.
                    pullToRefreshRecyclerView.setFooterRefreshEnabled(
                            loadedCount < response.data.total
                    );
                } else {
                    showToast(response.msg);

                    itemTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MtCreateEvent event) {
        // Any MtCreateEvent reloads the list from the first page on the main thread.
        loadLogs(true);
    }

    @Override
    protected boolean registerEventBus() {
        // Opting in lets onMessageEvent receive MtCreateEvent.
        return true;
    }
}
