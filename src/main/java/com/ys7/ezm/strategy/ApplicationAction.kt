/*
 * Declares callbacks that a host implementation must supply; the interface itself has no behavior.
 * They cover opening pages, sharing and invites, member pickers, event reporting and verification.
 * Most take an Activity or a Context to act from, and several take parameter objects defined in
 * TokenBridge.
 */
package com.ys7.ezm.strategy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import com.ys7.ezm.dsbridge.TokenBridge
import com.ys7.ezm.entity.IMConfigBinder
import com.ys7.ezm.http.response.bean.MtAccount
import com.ys7.ezm.http.response.bean.MtCorporation
import com.ys7.ezm.http.response.bean.MtGetMemberBean

interface ApplicationAction {
    fun openShare(activity: Activity, params: TokenBridge.ShareParam)
    fun openCompanyCertView(context: Context, corpId: String)
    fun openLoginView(context: Context)
    fun onRevokePolicy(activity: Activity)
    fun onProtection(activity: Activity)
    fun onAuthorization(activity: Activity)
    fun onPrivacyPolicy(activity: Activity)
    fun onPrivacyPolicyHistory(activity: Activity)
    fun onPermissionList(activity: Activity)
    fun onSharedList(activity: Activity)
    fun onCollectionList(activity: Activity)
    fun onCertificate(activity: Activity)

    fun onStartSelected(activity: Activity)
    fun onScan(activity: Activity)
    fun inviteFriends(activity: Activity, params: TokenBridge.ShareParam)

    fun openCommonPage(activity: Activity, params: TokenBridge.OpenCommonPageParam)

    fun exitCompanyNotify(activity: Activity, params: TokenBridge.ExitCompanyNotifyParam)

    fun popoverFindPage(activity: Activity, params: TokenBridge.PopoverFindPageParam)
    fun saveWxImgDialog(context: Context, bitmap: Bitmap)

    /**
     * Together with onChooseMember2, these differ only in the element type of members. Both take
     * the same isAdd flag and sessionId.
     */
    fun onChooseMember(
        activity: Activity, members: List<MtGetMemberBean>, isAdd: Boolean, sessionId: String
    )

    fun onChooseMember2(
        activity: Activity, members: List<MtAccount>, isAdd: Boolean, sessionId: String
    )

    /**
     * The short overload reports an event by type alone. The other takes an id plus attributes,
     * and callers must pass a HashMap, not just any Map.
     */
    fun onEventObject(context: Context, type: String)
    fun onEventObject(context: Context, eventId: String, map: HashMap<String, Any>)
    fun onChooseExtMember(
        context: Context, mMtCorporation: MtCorporation, configBinder: IMConfigBinder
    )

    /**
     * Three overloads of openVerify. Only the widest one takes a type, and that type may be null.
     */
    fun openVerify(activity: Activity)
    fun openVerify(activity: Activity, isSecond: Boolean, isUnbind: Boolean)
    fun openVerify(
        activity: Activity, isSecond: Boolean, isUnbind: Boolean, type: String?
    )

    /**
     * Unlike most members, it takes neither an Activity nor a Context.
     */
    fun shareWechat(type: Int, bitmap: Bitmap);
    fun shareChannel(activity: Activity, args: String)

    fun isHiXun(): Boolean;

     /**
      * The dialog may be null, so implementations must handle its absence.
      */
     fun shardToSession(context: Context, dialog: Dialog?, info: String)

}
