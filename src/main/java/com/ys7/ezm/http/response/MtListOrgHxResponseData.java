/*
 * Organization listing: the current corporation, child and open corporations, the searched parent
 * org, and the orgs and accounts directly under it.
 */
package com.ys7.ezm.http.response;

import com.ys7.ezm.http.response.bean.MtCorporation;
import com.ys7.ezm.http.response.bean.MtCorporationAccount;
import com.ys7.ezm.http.response.bean.MtCorporationOrg;

import java.util.List;

public class MtListOrgHxResponseData {
    public MtCorporation cur_corp;
    public List<MtCorporation> son_obj_list;
    public MtCorporationOrg search_pid_org;
    public List<MtCorporation> open_corp_list;
    public List<MtCorporationOrg> directly_org_list;
    /**
     * Each list holds only the direct children, not deeper levels.
     */
    public List<MtCorporationAccount> directly_acc_list;
}
