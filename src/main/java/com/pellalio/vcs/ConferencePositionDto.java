/*
 * Subclass of YsBaseDto on MtConference that also keeps an int position, set once in the
 * constructor and read back.
 */
package com.pellalio.vcs;

import com.ys7.ezm.http.response.bean.MtConference;
import com.ys7.ezm.ui.base.YsBaseDto;

public class ConferencePositionDto extends YsBaseDto<MtConference> {
  private int position;

  public ConferencePositionDto(MtConference conferenceBase, int position) {
    super(conferenceBase);
    this.position = position;
  }

  public int getPosition() {
    return position;
  }
}
