package com.pellalio.vcs;

import com.ys7.ezm.ui.base.YsBaseDto;
import com.ys7.ezm.ui.widget.ChatSearchDialog;

/**
 * Carries an account together with the search listener that will receive it.
 */
public class AccountSearchDto extends YsBaseDto<Models.Account> {

    private ChatSearchDialog.SearchListener searchListener;

    public AccountSearchDto(Models.Account data, ChatSearchDialog.SearchListener searchListener) {
        super(data);
        this.searchListener = searchListener;
    }

    public ChatSearchDialog.SearchListener getSearchListener() {
        return searchListener;
    }

}
