/*
 * Receives, in one call, the member list produced by an add-member request.
 */
package com.ys7.ezm.application;

import com.ys7.ezm.http.response.bean.MtGetMemberBean;

import java.util.ArrayList;

public interface AddMemberCallback {
  void onResult(ArrayList<MtGetMemberBean> beans);
}
