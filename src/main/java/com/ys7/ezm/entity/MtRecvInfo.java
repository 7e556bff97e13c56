package com.ys7.ezm.entity;

/**
 * Holds receive-side link statistics. Two getters format the two double fields as positive,
 * two-decimal strings.
 */
public class MtRecvInfo {
    public int linkid;
    public int recv;
    public int comp;
    public int losf;
    public double lrl;
    public double lrd;
    public int audio;

    public String getLrl() {
        // Drops the sign, then rounds to two places. For example, -3.456 gives "3.46".
        // String.format uses the default locale, so the separator can be a comma.
        return String.format("%.2f", lrl < 0 ? -1 * lrl : lrl);
    }

    public String getLrd() {
        return String.format("%.2f", lrd < 0 ? -1 * lrd : lrd);
    }

    @Override
    public String toString() {
        return "MtRecvInfo{" +
                "linkid=" + linkid +
                ", recv=" + recv +
                ", comp=" + comp +
                ", losf=" + losf +
                ", lrl=" + lrl +
                ", lrd=" + lrd +
                ", audio=" + audio +
                '}';
    }
}
