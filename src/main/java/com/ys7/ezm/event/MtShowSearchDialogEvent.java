/*
 * Event carrying the MemberSearchDialog.SearchScope that the search dialog should use.
 */
package com.ys7.ezm.event;

import com.ys7.ezm.ui.widget.MemberSearchDialog;

public class MtShowSearchDialogEvent {
    public MemberSearchDialog.SearchScope searchType;

    public MtShowSearchDialogEvent(MemberSearchDialog.SearchScope searchType) {
        this.searchType = searchType;
    }
}
