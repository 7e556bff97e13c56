package com.pellalio.vcs;

import java.nio.ByteBuffer;

/**
 * A frame of the waiting room server (WaitingRoomManager). Same layout as {@link Packet}:
 * command, result, packet type and body length as big-endian ints, then the protobuf body; the
 * command and result are plain ints (1300 enter, 1311 heartbeat, 1313 chat, 1301-1316, 1700,
 * 1701 and 11003 from the server).
 */
public class CustomPacket {

    private final int command;
    private final int result;
    private final byte[] data;

    /**
     * A request from this client: result 0, packet type request.
     *
     * @param command 命令
     * @param data    protobuf body
     */
    public CustomPacket(int command, byte[] data) {
        this(command, 0, data);
    }

    public CustomPacket(int command, int result, byte[] data) {
        this.command = command;
        this.result = result;
        this.data = data == null ? new byte[0] : data;
    }

    /**
     * @param bytes MQTT payload
     * @return the packet, or null when the payload is not a whole frame
     */
    public static CustomPacket parse(byte[] bytes) {
        if (bytes == null || bytes.length < Packet.HEADER_LENGTH) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int command = buffer.getInt();
        int result = buffer.getInt();
        buffer.getInt(); // packet type: not used by the waiting room
        int length = buffer.getInt();
        if (length != buffer.remaining()) {
            return null;
        }
        byte[] data = new byte[length];
        buffer.get(data);
        return new CustomPacket(command, result, data);
    }

    public byte[] toBytesArray() {
        return ByteBuffer.allocate(Packet.HEADER_LENGTH + data.length)
                .putInt(command)
                .putInt(result)
                .putInt(Models.PacketType.PT_Request.getNumber())
                .putInt(data.length)
                .put(data)
                .array();
    }

    public int getCommand() {
        return command;
    }

    public int getResult() {
        return result;
    }

    public byte[] getData() {
        return data;
    }
}
