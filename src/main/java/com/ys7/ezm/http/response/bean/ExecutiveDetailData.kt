package com.ys7.ezm.http.response.bean

/**
 * 高管详情
 */
data class ExecutiveDetailData(
    val corp_acc_list: List<CorpAcc>,
    val corp_list: List<Corp>,
    val org_list: List<OrgX>,
    val org_route_list: List<String>
)
