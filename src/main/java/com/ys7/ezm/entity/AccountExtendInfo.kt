/*
 * Extended profile data for an account, where member_type holds one of the ROLE constants,
 * splitting members into inside (0, 1) and outer (2, 3) groups.
 */
package com.ys7.ezm.entity

/**
 * 用户扩展信息
 */
data class AccountExtendInfo(
    var en_nickname: String?,//国外成员昵称
    var inviter_nick_name: String?,//集团邀请人昵称
    var inviter_id: String?,//集团邀请人id
    var member_type: Int,//0-内部人员,1-集团内部人员,2-外部人员,3-特约人员
    var version: Int,//版本
    var net_type: Int,// 网络状态 0:绿 1:红差
) {
    fun isInsideMember(): Boolean {
        return member_type == ROLE_INTERNAL || member_type == ROLE_CORP_EXTERNAL
    }

    fun isOuterMember(): Boolean {
        return member_type == ROLE_EXTERNAL || member_type == ROLE_TOUR
    }

    companion object {
        const val VERSION_MIN = 3 //最小版本适配

        const val ROLE_INTERNAL = 0//内部人员
        const val ROLE_CORP_EXTERNAL = 1 //集团内部人员
        const val ROLE_EXTERNAL = 2// 外部人员
        const val ROLE_TOUR = 3 //特约人员

        /**
         * The same outer-member test as the instance method, usable with just a raw member_type.
         */
        fun isOuterMember(member_type: Int) = member_type == ROLE_EXTERNAL || member_type == ROLE_TOUR
    }
}
