/*
 * Holds one serializable snapshot of call-quality metrics. Room number, time and account id are
 * captured at construction. Callers then attach network and device readings, local audio and share
 * stats, and lists of local videos, remote audios, remote videos and remote shares. toString
 * flattens the scalars, the four single objects and the four lists into one JSON object made of
 * nested objects and arrays.
 */
package com.pellalio.vcs.log;

import com.pellalio.vcs.VcsServer;
import com.pellalio.vcs.bean.MetricInfo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCSMetricItemModel implements Serializable {
    public static final String FLAG = "VCSMetricItemModel";
    private String flag = FLAG;
    /**
     * room_no, time and uid are copied from VcsServer and the clock when the object is built.
     * Later changes to the room or account reach an existing snapshot only through the setters.
     */
    private String room_no = VcsServer.ROOM_NO;
    private long time = System.currentTimeMillis();
    private String uid = VcsServer.getInstance().getAccountId();

    private String conf_log_id;

    private String trace_id;

    private MetricInfo.NetWork network;

    private MetricInfo.Device device;

    private MetricInfo.LocalAudio local_audio;

    private List<MetricInfo.LocalVideo> local_videos;

    private MetricInfo.LocalShare local_share;

    private List<MetricInfo.RemoteAudio> remote_audios;

    private List<MetricInfo.RemoteVideo> remote_videos;

    private List<MetricInfo.NetLevel> net_level;

    private List<MetricInfo.RemoteShare> remote_shares;

    public String getFlag() {
        return flag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoom_no() {
        return room_no;
    }

    public void setRoom_no(String room_no) {
        this.room_no = room_no;
    }

    public String getConf_log_id() {
        return conf_log_id;
    }

    public void setConf_log_id(String conf_log_id) {
        this.conf_log_id = conf_log_id;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public MetricInfo.LocalAudio getLocal_audio() {
        return local_audio;
    }

    public void setLocal_audio(MetricInfo.LocalAudio local_audio) {
        this.local_audio = local_audio;
    }

    public List<MetricInfo.LocalVideo> getLocal_videos() {
        return local_videos;
    }

    /**
     * Stores the caller's list itself rather than a copy, so changes made to that list before
     * toString appear in the JSON. The list setters below behave the same way.
     */
    public void setLocal_videos(List<MetricInfo.LocalVideo> local_videos) {
        this.local_videos = local_videos;
    }

    public MetricInfo.LocalShare getLocal_share() {
        return local_share;
    }

    public void setLocal_share(MetricInfo.LocalShare local_share) {
        this.local_share = local_share;
    }

    public List<MetricInfo.RemoteAudio> getRemote_audios() {
        return remote_audios;
    }

    public void setRemote_audios(List<MetricInfo.RemoteAudio> remote_audios) {
        this.remote_audios = remote_audios;
    }

    public List<MetricInfo.RemoteVideo> getRemote_videos() {
        return remote_videos;
    }

    public void setRemote_videos(List<MetricInfo.RemoteVideo> remote_videos) {
        this.remote_videos = remote_videos;
    }

    public List<MetricInfo.NetLevel> getNet_level() {
        return net_level;
    }

    public void setNet_level(List<MetricInfo.NetLevel> net_level) {
        this.net_level = net_level;
    }

    public List<MetricInfo.RemoteShare> getRemote_shares() {
        return remote_shares;
    }

    public void setRemote_shares(List<MetricInfo.RemoteShare> remote_shares) {
        this.remote_shares = remote_shares;
    }

    public MetricInfo.NetWork getNetwork() {
        return network;
    }

    public void setNetwork(MetricInfo.NetWork network) {
        this.network = network;
    }

    public MetricInfo.Device getDevice() {
        return device;
    }

    public void setDevice(MetricInfo.Device device) {
        this.device = device;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null conf_log_id or trace_id leaves that key out, because org.json's put removes
            // the mapping for a null value.
            jsonObject.put("room_no", room_no);
            jsonObject.put("time", time);
            jsonObject.put("uid", uid);
            jsonObject.put("conf_log_id", conf_log_id);
            jsonObject.put("trace_id", trace_id);

            JSONObject nwObject = new JSONObject();
            nwObject.put("bitrate_up", network.bitrate_up);
            nwObject.put("bitrate_down", network.bitrate_down);
            nwObject.put("lossrate_up", network.lossrate_up);
            nwObject.put("lossrate_down", network.lossrate_down);
            nwObject.put("delay", network.delay);
            jsonObject.put("network", nwObject);

            JSONObject dvObject = new JSONObject();
            dvObject.put("cpu_system", device.cpu_system);
            dvObject.put("cpu_app", device.cpu_app);
            dvObject.put("mem_system", device.mem_system);
            dvObject.put("mem_app", device.mem_app);
            jsonObject.put("device", dvObject);

            // local_audio and each remote audio entry share the bitrate, codec and db keys. Remote
            // entries add uid so that senders can be told apart.
            JSONObject laObject = new JSONObject();
            laObject.put("bitrate", local_audio.bitrate);
            laObject.put("codec", local_audio.codec);
            laObject.put("db", local_audio.db);
            jsonObject.put("local_audio", laObject);

            // local_share uses the same six keys as each local video entry, so both can be parsed
            // with one shape. Remote videos and remote shares add uid to that shape.
            JSONObject lShObject = new JSONObject();
            lShObject.put("bitrate", local_share.bitrate);
            lShObject.put("width", local_share.width);
            lShObject.put("height", local_share.height);
            lShObject.put("frame_rate", local_share.frame_rate);
            lShObject.put("codec", local_share.codec);
            lShObject.put("track", local_share.track);
            jsonObject.put("local_share", lShObject);

            // Elements are written in list order. With two local videos the output holds
            // "local_videos":[{...},{...}], and an empty list yields "local_videos":[].
            JSONArray lVoArray = new JSONArray();
            for (MetricInfo.LocalVideo n :
                    local_videos) {
                JSONObject lVoObject = new JSONObject();
                lVoObject.put("bitrate", n.bitrate);
                lVoObject.put("width", n.width);
                lVoObject.put("height", n.height);
                lVoObject.put("frame_rate", n.frame_rate);
                lVoObject.put("codec", n.codec);
                lVoObject.put("track", n.track);
                lVoArray.put(lVoObject);
            }
            jsonObject.put("local_videos", lVoArray);

            JSONArray rVoArray = new JSONArray();
            // The array index matches the list index. Entries with the same uid are each written
            // separately and nothing is merged.
            for (MetricInfo.RemoteVideo n :
                    remote_videos) {
                JSONObject rVoObject = new JSONObject();
                rVoObject.put("uid", n.uid);
                rVoObject.put("bitrate", n.bitrate);
                rVoObject.put("width", n.width);
                rVoObject.put("height", n.height);
                rVoObject.put("frame_rate", n.frame_rate);
                rVoObject.put("codec", n.codec);
                rVoObject.put("track", n.track);
                rVoArray.put(rVoObject);
            }
            jsonObject.put("remote_videos", rVoArray);

            JSONArray rAuArray = new JSONArray();
            for (MetricInfo.RemoteAudio n :
                    remote_audios) {
                JSONObject rAuObject = new JSONObject();
                rAuObject.put("uid", n.uid);
                rAuObject.put("bitrate", n.bitrate);
                rAuObject.put("codec", n.codec);
                rAuObject.put("db", n.db);
                rAuArray.put(rAuObject);
            }
            jsonObject.put("remote_audios", rAuArray);

            JSONArray rShArray = new JSONArray();
            for (MetricInfo.RemoteShare n :
                    remote_shares) {
                JSONObject rShObject = new JSONObject();
                rShObject.put("uid", n.uid);
                rShObject.put("bitrate", n.bitrate);
                rShObject.put("width", n.width);
                rShObject.put("height", n.height);
                rShObject.put("frame_rate", n.frame_rate);
                rShObject.put("codec", n.codec);
                rShObject.put("track", n.track);
                rShArray.put(rShObject);
            }
            jsonObject.put("remote_shares", rShArray);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
