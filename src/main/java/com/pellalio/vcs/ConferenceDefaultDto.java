/*
 * Subclass of YsBaseDto typed on MtConference whose constructor passes null upward.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.base.YsBaseDto;

public class ConferenceDefaultDto extends YsBaseDto<MtConference> {

  protected ConferenceDefaultDto() {
    super(null);
  }
}
