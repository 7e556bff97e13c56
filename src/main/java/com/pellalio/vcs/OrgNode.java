package com.pellalio.vcs;

import com.ys7.ezm.http.response.bean.MtCorporationOrg;

import java.util.ArrayList;
import java.util.List;

/**
 * One department in the org tree being browsed (ChooseMemberActivity / MemberSelectPresenter):
 * its org, its parent node (null at the root) and the children loaded so far. addChild links the
 * child to this node, so the path bar can walk getParent() up to the root.
 */
public class OrgNode {
    private final MtCorporationOrg org;
    private OrgNode parent;
    private List<OrgNode> children;

    public OrgNode(MtCorporationOrg org) {
        this.org = org;
    }

    public MtCorporationOrg getOrg() {
        return org;
    }

    public OrgNode getParent() {
        return parent;
    }

    public void setChildren(List<OrgNode> children) {
        this.children = children;
    }

    public void addChild(OrgNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        child.parent = this;
        children.add(child);
    }
}
