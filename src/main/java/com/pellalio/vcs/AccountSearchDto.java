/*
 * Pairs a Models.Account, passed to the YsBaseDto constructor, with a
 * ChatSearchDialog.AccountSelectListener that callers read back through getSearchListener.
 */
package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.widget.ChatSearchDialog;

public class AccountSearchDto extends YsBaseDto<Models.Account> {

    private ChatSearchDialog.AccountSelectListener searchListener;

    public AccountSearchDto(Models.Account data, ChatSearchDialog.AccountSelectListener searchListener) {
        super(data);
        this.searchListener = searchListener;
    }

    public ChatSearchDialog.AccountSelectListener getSearchListener() {
        return searchListener;
    }

}
