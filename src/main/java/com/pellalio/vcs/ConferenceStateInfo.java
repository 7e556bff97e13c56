package com.pellalio.vcs;

/**
 * Row click of the room member list (MtMemListHolder): reports the tapped member and its adapter
 * position. MemberListFragment and MemberSearchDialog open the member-op dialog from it.
 */
public interface ConferenceStateInfo {
    void onMemberClick(AccountItemDto2 item, int position);
}
