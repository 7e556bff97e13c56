/*
 * Stand-in for the meeting server (not available here): the state the server keeps between
 * requests -- accounts by token, corporations with their members, meetings created or booked with their rooms and members, who is
 * in which room right now, who waits in which waiting room, calls with each one's last status, each account's
 * meeting history, and files and log packages uploaded. HttpApi and MqttSide read and change it;
 * every method is synchronized on this object.
 */
package meetingserver;

import com.pellalio.vcs.Models;
import com.pellalio.vcs.Register;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerState {

    /** A user of the service, reached by its token. */
    public static class Account {
        public String id;
        public String name;
        public String nickname;
        public String mobile = "";
        public String password;
        public String token;
        public String corpId = "";
        public String portrait = "";
        /** the account's meeting minutes defaults (/rtc/corp/ai/summary/account/default): on, used */
        public int summaryState;
        public int summaryUseState;
        /** minutes start by themselves in the account's meetings (/rtc/corp/ai/summary/account/auto): 1 on */
        public int summaryAutoOpen;
        /** the account's own meeting room (account.room of /vcs/account/get) */
        public Room personalRoom;
        /** registration heartbeats received on vcs/reg/<server>/<token> */
        public int regHeartbeats;
        public long lastRegHeartbeat;
    }

    /** A corporation (company): its members, its audit status and whether it has meeting minutes. */
    public static class Corporation {
        public String id;
        public String name;
        /** 1 audited; anything else makes the room show a tip */
        public int auditStatus = 1;
        /** the corporation has AI meeting minutes and transcribes speech (ai_enable, /vcs/room/ai/speech/state) */
        public boolean minutes;
        /** the corporation records meetings (video_record_enable) */
        public boolean record;
        public List<String> memberIds = new ArrayList<>();
    }

    /** A meeting: created at once (type 1) or booked for later, with the room it is held in. */
    public static class Meeting {
        public String id;
        public String title;
        public String content = "";
        public int type;
        public long beginTime;
        public long endTime;
        public long duration;
        public int state; // 1 ongoing, 2 booked, 3 ended
        public String creatorId;
        public String corpId = "";
        public String logId;
        public boolean waterMark;
        public boolean screenShot;
        public boolean shareScreen;
        public int mute;
        /** only invited corporation members may enter (access_wl / the room's access_whitelist) */
        public boolean accessWl;
        /** external contacts and external members allowed: 0 none, 1 all, 2 invited (the room's limits) */
        public int corpExternalMemberLimit;
        public int externalMemberLimit;
        public boolean insideWaterMark;
        public boolean insideScreenShot;
        /** a webinar's guests and audience invited by phone number */
        public List<String> guestMobiles = new ArrayList<>();
        public List<String> audienceMobiles = new ArrayList<>();
        /** webinar invitation link codes handed out: code -> invitation_link_info */
        public Map<String, String> invitationLinks = new LinkedHashMap<>();
        /** the room was recorded (the log's isRecord); the recording's layout and resolution */
        public boolean recorded;
        public String recordLayout = "";
        public int recordRes;
        public List<String> memberIds = new ArrayList<>();
        public List<String> audienceIds = new ArrayList<>();
        /** invitees by phone number, not accounts (external_members) */
        public List<String> externalMobiles = new ArrayList<>();
        /** accounts a host removed without leave to come back (kickout, reenter false): their enter is declined */
        public List<String> refusedIds = new ArrayList<>();
        public Room room;
        public long createdAt = System.currentTimeMillis();

        /** Invited as the audience: by account or by phone number. */
        public boolean audience(Account a) {
            return audienceIds.contains(a.id) || !a.mobile.isEmpty() && audienceMobiles.contains(a.mobile);
        }

        /** A booked meeting starts now: its times (the history's row) run from here. */
        public void start() {
            state = 1;
            beginTime = System.currentTimeMillis() / 1000;
            endTime = beginTime + duration;
        }
    }

    /** A member currently in a room, as the room server announces it. */
    public static class Member {
        public Models.Account account;
        public String regToken;
        public long lastSeen = System.currentTimeMillis();
    }

    /** Someone sitting in a waiting room until a host lets them in. */
    public static class Waiting {
        public String accountId;
        public String regToken;
        public Models.Account account;
        public long lastSeen = System.currentTimeMillis();
        /** a host let this person in: the next room enter is answered */
        public boolean admitted;
    }

    /** A room: personal (one per account) or the room of a meeting. */
    public static class Room {
        public String id;
        public String no;
        public String sdkNo;
        /** the picture server that keeps the room's shared pictures (this server) */
        public String picSvrId;
        public String password = "";
        public boolean accessPwd;
        public boolean locked;
        public int insideWaitingRoomState;
        public int externalWaitingRoomState;
        public String meetingId;
        public String ownerId;
        public Models.Room proto;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final Map<String, Waiting> waiting = new LinkedHashMap<>();
        /** enter sessions handed out by REST room enter: session -> account id */
        public final Map<String, String> sessions = new LinkedHashMap<>();
        public final List<String> chatLog = new ArrayList<>();
    }

    /** One entry of an account's meeting history (/vcs/conference/my-logs). */
    public static class LogEntry {
        public String id;
        public String meetingId;
        public String accountId;
        public long beginAt;
    }

    /** One enter into a meeting's room (REST room enter) and its exit: the access and invite logs. */
    public static class AccessEntry {
        public String id;
        public String meetingId;
        public String accountId;
        public String nickname;
        public String inviterId = "";
        public Long enterAt;
        public Long exitAt;
    }

    /** One callee of a call (or the caller's own entry), as the caller's WaitingAccount named it, with its last status. */
    public static class CallTarget {
        public String callerId;
        public String roomNo;
        public Register.WaitingAccount account;
        public long at = System.currentTimeMillis();
    }

    /** A file or log package that reached the server (an exception log: kind excep, its fields). */
    public static class StoredFile {
        public String key;
        public String name;
        public String kind; // file, feedback, logs, data, metrics, stream-log, excep
        public String accountId;
        public byte[] bytes;
        public Map<String, String> fields = new LinkedHashMap<>();
    }

    public final String serverId;
    public final Map<String, Account> accountsByToken = new LinkedHashMap<>();
    public final Map<String, Account> accountsById = new LinkedHashMap<>();
    public final Map<String, Corporation> corporations = new LinkedHashMap<>();
    public final Map<String, Meeting> meetings = new LinkedHashMap<>();
    public final Map<String, Room> roomsById = new LinkedHashMap<>();
    public final Map<String, Room> roomsByNo = new LinkedHashMap<>();
    public final List<LogEntry> history = new ArrayList<>();
    public final List<CallTarget> calls = new ArrayList<>();
    public final List<AccessEntry> access = new ArrayList<>();
    /** words /vcs/account/sensitive/check finds in a text (--sensitive-word) */
    public final List<String> sensitiveWords = new ArrayList<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** log-server tokens (auth/gettoken) by device id */
    public final Map<String, String> logTokens = new LinkedHashMap<>();
    /** app id -> app key, used to check vcs-signature */
    public final Map<String, String> appKeys = new LinkedHashMap<>();
    /** every request path the HTTP side received, in order */
    public final List<String> requestLog = new ArrayList<>();

    private final AtomicInteger seq = new AtomicInteger(1);
    private final AtomicInteger roomNoSeq = new AtomicInteger(100000000);
    private final AtomicInteger sdkNoSeq = new AtomicInteger(1000);

    public ServerState(String serverId) {
        this.serverId = serverId;
    }

    public String nextId(String prefix) {
        return prefix + seq.getAndIncrement();
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized Account addAccount(String id, String nickname, String token, String password) {
        Account a = new Account();
        a.id = id;
        a.name = id;
        a.nickname = nickname;
        a.token = token;
        a.password = password;
        a.personalRoom = newRoom(a.id, null, "");
        accountsById.put(id, a);
        if (token != null) accountsByToken.put(token, a);
        return a;
    }

    /** A corporation with these (existing) accounts as members; each account belongs to it from now on. */
    public synchronized Corporation addCorporation(String id, String name, List<String> memberIds, boolean minutes) {
        Corporation c = new Corporation();
        c.id = id;
        c.name = name;
        c.minutes = minutes;
        for (String m : memberIds) {
            Account a = accountsById.get(m);
            if (a == null) continue;
            a.corpId = id;
            c.memberIds.add(m);
        }
        corporations.put(id, c);
        return c;
    }

    public synchronized Corporation corporation(String id) {
        return id == null ? null : corporations.get(id);
    }

    public synchronized Account byToken(String token) {
        return token == null ? null : accountsByToken.get(token);
    }

    public synchronized Account byId(String id) {
        return id == null ? null : accountsById.get(id);
    }

    public synchronized Account byLoginName(String loginName) {
        for (Account a : accountsById.values()) {
            if (loginName.equals(a.name) || loginName.equals(a.mobile) || loginName.equals(a.id)) return a;
        }
        return null;
    }

    /** A new token for the account; the old one no longer works. */
    public synchronized String issueToken(Account a) {
        if (a.token != null) accountsByToken.remove(a.token);
        a.token = newToken();
        accountsByToken.put(a.token, a);
        return a.token;
    }

    public synchronized void revokeToken(Account a) {
        if (a.token != null) accountsByToken.remove(a.token);
        a.token = null;
    }

    public synchronized Room newRoom(String ownerId, String meetingId, String password) {
        Room r = new Room();
        r.id = nextId("room-");
        r.no = String.valueOf(roomNoSeq.getAndIncrement());
        r.sdkNo = String.valueOf(sdkNoSeq.getAndIncrement());
        r.picSvrId = serverId;
        r.ownerId = ownerId;
        r.meetingId = meetingId;
        r.password = password == null ? "" : password;
        r.accessPwd = !r.password.isEmpty();
        r.proto = Models.Room.newBuilder().setId(r.id).setNo(r.no).setSdkNo(r.sdkNo)
                .setMsgId(UUID.randomUUID().toString()).build();
        roomsById.put(r.id, r);
        roomsByNo.put(r.no, r);
        return r;
    }

    public synchronized Meeting meetingOf(Room r) {
        return r == null || r.meetingId == null ? null : meetings.get(r.meetingId);
    }

    /** Meetings the account created or was named in that have not ended, newest first. */
    public synchronized List<Meeting> involved(String accountId) {
        List<Meeting> list = new ArrayList<>();
        for (Meeting m : meetings.values()) {
            if (m.state == 3) continue;
            if (accountId.equals(m.creatorId) || m.memberIds.contains(accountId) || m.audienceIds.contains(accountId)) {
                list.add(0, m);
            }
        }
        return list;
    }

    public synchronized List<LogEntry> historyOf(String accountId) {
        List<LogEntry> list = new ArrayList<>();
        for (LogEntry e : history) {
            if (e.accountId.equals(accountId)) list.add(0, e);
        }
        return list;
    }

    /** Records that the account took part in the meeting, once per meeting. */
    public synchronized LogEntry addHistory(String accountId, String meetingId) {
        for (LogEntry e : history) {
            if (e.accountId.equals(accountId) && e.meetingId.equals(meetingId)) return e;
        }
        LogEntry e = new LogEntry();
        e.id = nextId("log-");
        e.accountId = accountId;
        e.meetingId = meetingId;
        e.beginAt = System.currentTimeMillis() / 1000;
        history.add(e);
        return e;
    }

    public synchronized AccessEntry entered(String meetingId, Account a, String nickname, String inviterId) {
        AccessEntry e = new AccessEntry();
        e.id = nextId("access-");
        e.meetingId = meetingId;
        e.accountId = a.id;
        e.nickname = nickname == null || nickname.isEmpty() ? a.nickname : nickname;
        e.inviterId = inviterId == null ? "" : inviterId;
        e.enterAt = System.currentTimeMillis() / 1000;
        access.add(e);
        return e;
    }

    /** The account's last enter into the meeting's room without an exit gets its exit time. */
    public synchronized void exited(String meetingId, String accountId) {
        for (int i = access.size() - 1; i >= 0; i--) {
            AccessEntry e = access.get(i);
            if (e.meetingId.equals(meetingId) && e.accountId.equals(accountId) && e.exitAt == null) {
                e.exitAt = System.currentTimeMillis() / 1000;
                return;
            }
        }
    }

    public synchronized Account regHeartbeatSeen(String token, String accountId) {
        Account a = byToken(token);
        if (a == null || !a.id.equals(accountId)) return null;
        a.regHeartbeats++;
        a.lastRegHeartbeat = System.currentTimeMillis();
        return a;
    }
}
