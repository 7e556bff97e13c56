/*
 * Lets the user view and edit a conference's member list, then either returns the list to the
 * caller or saves it to the server. Members arrive as an intent extra and may first be enriched
 * through the SDK listener. Every new list goes through setMembers, which compares it with the
 * original size and ids to set modified, then rebuilds the rows in buildItems. Additions come from
 * an external contact picker or from ChooseMemberActivity. Removals come through itemListener.
 * Save posts the list to MeetingApi when the conference has an id, and otherwise returns it. Back
 * with changes asks whether to save or discard.
 */
package com.ys7.ezm.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellalio.vcs.JsonUtils;
import com.pellalio.vcs.LoginErrorToaster;
import com.pellalio.vcs.MemberCountDto;
import com.ys7.ezm.R;
import com.ys7.ezm.R2;
import com.ys7.ezm.application.EzmHelper;
import com.ys7.ezm.application.EzmSDK;
import com.ys7.ezm.application.MemberInfoListener;
import com.ys7.ezm.http.YsCallback;
import com.ys7.ezm.http.api.MeetingApi;
import com.ys7.ezm.http.response.BaseResponse;
import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.http.response.bean.MtGetMemberBean;
import com.ys7.ezm.http.response.bean.MtMemBean;
import com.ys7.ezm.ui.adapter.room.MItemHolder;
import com.ys7.ezm.ui.adapter.room.MtItemCountHolder;
import com.ys7.ezm.ui.adapter.room.RoomMemberDto;
import com.ys7.ezm.ui.base.YsBaseActivity;
import com.ys7.ezm.ui.base.YsBaseAdapter;
import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.base.YsDtoStyle;
import com.ys7.ezm.ui.widget.CommonDialog;
import com.ys7.ezm.ui.widget.MtTitleBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemberListActivity extends YsBaseActivity {
  @BindView(R2.id.titleBar) MtTitleBar titleBar;
  @BindView(R2.id.recyclerView) RecyclerView recyclerView;
  @BindView(R2.id.btnSave) Button btnSave;
  @BindView(R2.id.llButton) LinearLayout llButton;

  /**
   * Rows handed to the adapter: the count row first, then a member whose account matches the owner
   * id, then the remaining members in list order.
   */
  private List<YsBaseDto> dtoList = new ArrayList<>();

  /**
   * Read from EXTRA_CONFERENCE and may be null; submitMembers also writes the chosen members into
   * it.
   */
  MtConference conference;
  /**
   * Working list; setMembers replaces its contents in place, and this object is what the result
   * intent carries.
   */
  private ArrayList<MtGetMemberBean> members = new ArrayList<>();

  private YsBaseAdapter adapter;
  /**
   * Count row at position 0, updated in place when a member is removed.
   */
  private MemberCountDto countItem;
  /**
   * Set by a removal, and recomputed by setMembers against the size and account ids passed in.
   */
  private boolean modified = false;
  /**
   * Read from EXTRA_EDITABLE with default true, so launching through start always gives true; it
   * is passed to every member row.
   */
  private boolean editable = true;
  /**
   * Taken from conference.room.access_corp_member when present and forwarded to
   * ChooseMemberActivity.
   */
  private boolean corpMemberAccessible = true;
  /**
   * Size of the list passed in.
   */
  private int memberCount;
  /**
   * Account ids of the list passed in, e.g. 5 passed in and 5 others chosen later sets modified.
   */
  private Set<String> memberIds = new HashSet<>();

  /**
   * The caller gets the edited list back in EXTRA_MEMBERS when the result is RESULT_OK.
   */
  public static void start(Activity activity, MtConference conference,
      ArrayList<MtGetMemberBean> members, int requestCode) {
    Intent intent = new Intent(activity, MemberListActivity.class);
    intent.putExtra("EXTRA_CONFERENCE", conference);
    intent.putParcelableArrayListExtra("EXTRA_MEMBERS", members);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override protected int provideLayoutId() {
    return R.layout.ys_mt_activity_member_list;
  }

  @Override protected void initView() {
    ButterKnife.bind(this);

    // Registers two row types, each mapping a DTO class to its layout and holder.
    recyclerView.setAdapter(adapter = new YsBaseAdapter(this,
        new ArrayList<YsDtoStyle>() {
          {
            add(new YsDtoStyle(RoomMemberDto.class,
                R.layout.ys_mt_item_member, MItemHolder.class));
            add(new YsDtoStyle(MemberCountDto.class,
                R.layout.ys_mt_item_member_count, MtItemCountHolder.class));
          }
        }
    ));
  }

  @Override protected void initData() {
    // The assignment inside the condition both stores editable and decides whether the buttons and
    // the add icon are shown.
    if (!(editable = getIntent().getBooleanExtra("EXTRA_EDITABLE", true))) {
      llButton.setVisibility(View.GONE);
    } else {
      llButton.setVisibility(View.VISIBLE);
      titleBar.setNavRight(R.string.ezm_icon_com_op_add);
      titleBar.setRightClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The external picker receives the current members as id/role pairs, and its result goes
          // through setMembers like any other update.
          if (EzmSDK.getEzmListener().useCustomContactList()) {
            ArrayList<MtMemBean> selectedMembers = new ArrayList<>();
            for (MtGetMemberBean mem : members) {
              MtMemBean bean = new MtMemBean();
              bean.id = mem.account.id;
              bean.role = mem.role;
              selectedMembers.add(bean);
            }

            // 方法具体执行，需外部实现
            EzmSDK.getEzmListener().requestContactList(
                MemberListActivity.this,
                selectedMembers,
                null,
                conference,
                false,
                0,
                "",
                (conference != null && conference.type == 4) ? 3 : 0,
                new MemberInfoListener() {
                  @Override
                  public void onMemberInfoResult(ArrayList<MtGetMemberBean> members) {
                    setMembers(members);
                  }
                });
          } else {
            // Request code 1 must match the check in onActivityResult.
            ChooseMemberActivity.startForResult(
                MemberListActivity.this,
                members,
                1,
                corpMemberAccessible);
          }
        }
      });
    }

    // The add-button listener reads conference only at click time, so it sees the value assigned
    // here.
    conference = getIntent().getParcelableExtra("EXTRA_CONFERENCE");
    if (conference != null && conference.room!=null ) {
      corpMemberAccessible = conference.room.access_corp_member;
    }
    ArrayList<MtGetMemberBean> members = getIntent().getParcelableArrayListExtra("EXTRA_MEMBERS");
    // With no members extra, memberCount stays 0 and no rows are built.
    if (members==null) {
      return;
    }

    // The baseline is taken from the incoming list before any enrichment, so later lists are
    // compared against what the caller passed.
    memberCount = members.size();
    for (MtGetMemberBean mem : members) {
      memberIds.add(mem.account.id);
    }

    if (EzmSDK.getEzmListener().useCustomContactList()) {
      ArrayList<MtMemBean> requestMembers = new ArrayList<>();
      for (MtGetMemberBean mem : members) {
        MtMemBean bean = new MtMemBean();
        bean.id = mem.account.id;
        bean.role = mem.role;
        requestMembers.add(bean);
      }

      // The waiting dialog is closed in the callback, which then applies the enriched list.
      showWaitingDialog();
      EzmSDK.getEzmListener().requestMemberInfo(requestMembers,
          new MemberInfoListener() {
            @Override public void onMemberInfoResult(ArrayList<MtGetMemberBean> members) {
              dismissWaitingDialog();
              setMembers(members);
            }
          });
    } else {
      setMembers(members);
    }
  }

  /**
   * Owner id is the conference's account_id, falling back to the logged-in account. For example,
   * members [A,B,C] with owner B become [B,A,C], and the count row then gives [count 3,B,A,C].
   */
  private void buildItems() {
    dtoList.clear();

    if (members!=null) {
      String accountId = conference != null && !TextUtils.isEmpty(conference.account_id)
          ? conference.account_id
          : EzmHelper.getInstance().getAccountData().account.id;
      for (MtGetMemberBean mem:members) {
        // 会议创建人放在第一个
        if (TextUtils.equals(accountId, mem.account.id)) {
          dtoList.add(0, new RoomMemberDto(mem, editable, accountId, itemListener));
        } else {
          dtoList.add(new RoomMemberDto(mem, editable, accountId, itemListener));
        }
      }

      // 参会人总数条目
      dtoList.add(0, countItem = new MemberCountDto(members.size()));
      adapter.update(dtoList);
    }
  }

  /**
   * position indexes dtoList, where row 0 is the count row. The owner's own row is refused with a
   * toast; any other row is removed from members and the adapter data, and the count row is
   * refreshed.
   */
  private RoomMemberDto.MemberListener itemListener = new RoomMemberDto.MemberListener() {
    @Override public void onMemberAction(int position) {
      YsBaseDto bean = dtoList.get(position);
      if (bean instanceof RoomMemberDto) {
        RoomMemberDto member = (RoomMemberDto) bean;
        MtGetMemberBean data = member.getData();
        if (member.isSelf()) {
          showToast(R.string.ys_mt_detail_mem_del_alert);
        } else {
          modified = true;
          members.remove(data);
          adapter.getmData().remove(position);
          adapter.notifyItemRemoved(position);
          // 参会人总数条目
          countItem.setData(members.size());
          adapter.notifyItemChanged(0);
        }
      }
    }
  };

  /**
   * Carries the working members list under the same key the caller used.
   */
  private Intent buildResultIntent() {
    Intent result = new Intent();
    result.putParcelableArrayListExtra("EXTRA_MEMBERS", members);
    return result;
  }

  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

  }

  /**
   * The menu item id is used directly as the row position.
   */
  @Override public boolean onContextItemSelected(MenuItem item) {
    itemListener.onMemberAction(item.getItemId());

    return super.onContextItemSelected(item);
  }

  @OnClick(R2.id.btnSave) public void onViewClicked() {
    // The dialog is not cancelable and stays up until a server reply arrives; the local branch
    // finishes right away.
    showWaitingDialog(null, false);

    // Only a conference with an id is saved to the server; otherwise the list is just returned to
    // the caller.
    if (conference != null && !TextUtils.isEmpty(conference.id)) {
      submitMembers();
    } else {
      setResult(RESULT_OK, buildResultIntent());
      finish();
    }
  }

  /**
   * Save runs the same path as the save button; discard returns RESULT_CANCELED without the list.
   */
  @Override public void onBackPressed() {
    if (modified) {
      new CommonDialog.CommonDialogBuilder(this)
          .setTitle(R.string.ys_mt_detail_list_back_title)
          .setMessage(R.string.ys_mt_detail_list_back_msg)
          .setPositiveButton(R.string.ezm_save_txt,
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  onViewClicked();
                }
              })
          .setNegativeButton(R.string.ezm_gave_up,
              new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  setResult(RESULT_CANCELED);
                  finish();
                }
              })
          .show();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Writes the id/role list into conference.members before the request, so the object changes
   * whatever the outcome. On an error or an unsuccessful reply the screen stays open and shows the
   * message.
   */
  private void submitMembers() {
    List<MtMemBean> targetMembers = new ArrayList<>();
    for (MtGetMemberBean mem:members) {
      MtMemBean bean = new MtMemBean();
      bean.id = mem.account.id;
      bean.role = mem.role;
      targetMembers.add(bean);
    }
    conference.members = targetMembers;
    MeetingApi.setConferenceMembers(conference.id, JsonUtils.toJson(targetMembers),
        new YsCallback<BaseResponse>(){
          @Override public void onError(Throwable e) {
            dismissWaitingDialog();
            LoginErrorToaster.showLoginError(e);
          }

          @Override public void onNext(BaseResponse mtEditMeetingResponse) {
            dismissWaitingDialog();
            if (mtEditMeetingResponse.succeed()) {
              setResult(RESULT_OK, buildResultIntent());
              finish();
            } else {
              showToast(mtEditMeetingResponse.msg);
            }
          }
        });
  }

  /**
   * Only a RESULT_OK reply to request code 1 that carries data replaces the list.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK && requestCode == 1
        && data!=null) {
      setMembers(data.getParcelableArrayListExtra("EXTRA_MEMBERS"));
    }
  }

  /**
   * Recomputes modified, which can clear a flag set by an earlier removal. With original ids
   * {a,b,c}: the list [c,a,b] gives false, [a,b] gives true by size, and [a,b,d] gives true
   * because d is new. A null list changes nothing.
   */
  private void setMembers(ArrayList<MtGetMemberBean> members) {
    if (members == null) {
      return;
    }

    modified = members.size() != memberCount;
    for (MtGetMemberBean mem : members) {
      modified |= !memberIds.contains(mem.account.id);
    }

    this.members.clear();
    this.members.addAll(members);
    buildItems();
  }

}
