/*
 * Contact picker for a meeting call. initContacts sends an "interfaceRequest" global event of type
 * ysUserChoose, carrying the search keyword, to every Weex instance. The static reFreshData
 * replaces the shared list the adapter renders. Checking rows calls onItemCheck, which updates the
 * selection, redraws the summary bar and mirrors the selection into the adapter. Confirming sends
 * a ysCallUsers event with the selection, roomNo and callType, then closes the screen.
 */
package com.hikvision.mylibrary.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.ymlibrary.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.ys7.ezm.application.EzmSDK;

import java.util.ArrayList;
import java.util.List;

public class MeetingRequestContactListActivity extends AppCompatActivity implements OnItemCheckListener {

    public static MeetingRequestContactListActivity mMeetingRequestContactListActivity;
    public static JSCallback jsCallback;
    private RecyclerView imContacts;
    /**
     * Static so that the static reFreshData can reach them. reFreshData only notifies the adapter
     * while an open picker holds one.
     */
    private static IMContactsAdapter adapter;
    /**
     * The adapter holds this same list object, so the clear and addAll calls in reFreshData change
     * what it renders.
     */
    private static ArrayList<ContactBean> mContacts = new ArrayList<>();
    private static ArrayList<ContactBean> mSelectContacts = new ArrayList<>();
    private ImageView mIvBack;
    private TextView mTvSelectTitle;
    private TextView mTvSelectContacts;
    private Button mTvSelectBtn;
    private LinearLayout mLlSelectContacts;
    private EditText mInput;
    private String mSearchInput = "";
    private int callType;
    private String roomNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metting_contacts);
        roomNo = getIntent().getStringExtra("roomNo");
        callType = getIntent().getIntExtra("callType",0);
        mInput = findViewById(R.id.et_meeting_contacts_search);
        imContacts = findViewById(R.id.rv_meeting_contacts);
        // Gives each newly created picker an empty selection instead of reusing the static list
        // from an earlier one.
        mSelectContacts = new ArrayList<>();

        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME actions arrive with a null keyEvent, so the null check lets both the Done
                // action and a hardware Enter start a search.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode())) {
                    mSearchInput = mInput.getText().toString();
                    initContacts();
                    return true;
                }
                return false;
            }
        });

        adapter = new IMContactsAdapter(this, mContacts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        imContacts.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);
        imContacts.setAdapter(adapter);
        initContacts();

        mTvSelectTitle = findViewById(R.id.tv_select_title);
        mTvSelectContacts = findViewById(R.id.tv_select_contacts);
        mTvSelectBtn = findViewById(R.id.tv_select_btn);
        mLlSelectContacts = findViewById(R.id.ll_select_contacts);
        mTvSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // fastjson serialises each selected ContactBean into userList, including the
                // callId that onItemCheck assigned.
                JSONObject mObj  =new JSONObject();
                mObj.put("type","ysCallUsers");
                mObj.put("userList",mSelectContacts);
                mObj.put("roomNo",roomNo);
                mObj.put("callType",callType);
                // The event goes to every Weex instance, and the picker finishes only after the
                // loop.
                List<WXSDKInstance> wxsdkInstanceList = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
                for (WXSDKInstance wxsdkInstance :
                        wxsdkInstanceList) {
                    Log.e("MeetingModule","interfaceRequest");
                    wxsdkInstance.fireGlobalEventCallback("interfaceRequest",mObj);
                }
                finish();
            }
        });
        mIvBack = findViewById(R.id.iv_meeting_contacts_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeetingRequestContactListActivity.this.finish();
            }
        });


    }

    public void initContacts() {
        JSONObject mObj  =new JSONObject();
        mObj.put("type","ysUserChoose");
        mObj.put("keyword", mSearchInput);

        List<WXSDKInstance> wxsdkInstanceList = WXSDKManager.getInstance().getWXRenderManager().getAllInstances();
        for (WXSDKInstance wxsdkInstance :
                wxsdkInstanceList) {
            wxsdkInstance.fireGlobalEventCallback("interfaceRequest",mObj);
        }
    }

    /**
     * Can run while no picker is open. In that case the list is still replaced and is shown when
     * the next picker creates its adapter over it.
     */
    public static void reFreshData(ArrayList<ContactBean> contacts){
        mContacts.clear();
        mContacts.addAll(contacts);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static adapter only if it still belongs to this activity, so a newer picker's
        // adapter is left in place.
        if (imContacts.getAdapter() == adapter) {
            adapter = null;
        }
        super.onDestroy();
    }

    /**
     * With two contacts selected, the bar becomes visible, the title and button both show the
     * count 2, and the names read as "A,B". With none selected, the bar is hidden and the button
     * is made unclickable.
     */
    public void reFreshUI() {
        if (mSelectContacts.size() > 0) {
            mLlSelectContacts.setVisibility(View.VISIBLE);
            mTvSelectTitle.setText("已选择：" + mSelectContacts.size() + "人");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mSelectContacts.size(); i++) {
                stringBuilder.append(mSelectContacts.get(i).getName());
                if (i != mSelectContacts.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            mTvSelectContacts.setText(stringBuilder.toString());
            mTvSelectBtn.setClickable(true);
            mTvSelectBtn.setText("确定（" + mSelectContacts.size() + "）");
        } else {
            mLlSelectContacts.setVisibility(View.GONE);
            mTvSelectTitle.setText("未选择");
            mTvSelectBtn.setClickable(false);
            mTvSelectContacts.setText("");
        }
    }

    /**
     * Every check assigns a fresh callId through EzmSDK.randomUUID(), so a contact checked again
     * after being unchecked gets a new id. Removal relies on ContactBean.equals.
     */
    @Override
    public void onItemCheck(ContactBean contact, boolean isCheck) {
        if (isCheck) {
            contact.setCallId(EzmSDK.randomUUID());
            mSelectContacts.add(contact);
        } else {
            mSelectContacts.remove(contact);
        }
        reFreshUI();
        adapter.setMSelectContacts(mSelectContacts);
    }
}
