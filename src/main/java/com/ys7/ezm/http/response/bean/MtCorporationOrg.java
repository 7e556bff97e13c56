/*
 * Represents one org node within an enterprise, with its org and member counts and a link to its
 * parent node, and parcels it field by field. The parent is written as a nested MtCorporationOrg,
 * so parceling one node also writes its whole ancestor chain.
 */
package com.ys7.ezm.http.response.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MtCorporationOrg implements Parcelable {

    public String id;
    public String name;
    public String pid;
    public long deleted_at;
    public String corp_id;
    public int org_count;
    public int mem_count;
    public int type;
    public long created_at;

    public MtCorporationOrg parent;

    /**
     * Leaves parent null, which marks a node with no parent in the parceled chain.
     */
    public MtCorporationOrg() {
    }

    protected MtCorporationOrg(Parcel in) {
        id = in.readString();
        name = in.readString();
        pid = in.readString();
        deleted_at = in.readLong();
        corp_id = in.readString();
        org_count = in.readInt();
        mem_count = in.readInt();
        type = in.readInt();
        created_at = in.readLong();
        // Rebuilds the parent recursively with this class's own loader. The chain ends where null
        // was written.
        parent = in.readParcelable(MtCorporationOrg.class.getClassLoader());
    }

    public static final Creator<MtCorporationOrg> CREATOR = new Creator<MtCorporationOrg>() {
        @Override
        public MtCorporationOrg createFromParcel(Parcel in) {
            return new MtCorporationOrg(in);
        }

        @Override
        public MtCorporationOrg[] newArray(int size) {
            return new MtCorporationOrg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pid);
        dest.writeLong(deleted_at);
        dest.writeString(corp_id);
        dest.writeInt(org_count);
        dest.writeInt(mem_count);
        dest.writeInt(type);
        dest.writeLong(created_at);
        // Calls into the parent's writeToParcel, then that parent's parent, and so on, so the
        // parent chain must end in null.
        dest.writeParcelable(parent, flags);
    }
}
