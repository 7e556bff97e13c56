package com.pellalio.vcs;

import java.nio.ByteBuffer;

/**
 * One MQTT frame of the room and registration servers: a fixed 16-byte header of four big-endian
 * ints (command, result, packet type, body length) followed by the protobuf body.
 * The waiting room's CustomPacket uses the same frame with plain int commands.
 */
public class Packet {

    /** command + result + packet type + body length, 4 bytes each */
    public static final int HEADER_LENGTH = 16;

    private final Models.Command command;
    private final Models.Result result;
    private final Models.PacketType packetType;
    private final byte[] data;

    /**
     * A request from this client: result OK, packet type request.
     *
     * @param command 命令
     * @param data    protobuf body
     */
    public Packet(Models.Command command, byte[] data) {
        this(command, Models.Result.RESULT_OK, Models.PacketType.PT_Request, data);
    }

    public Packet(Models.Command command, Models.Result result, Models.PacketType packetType, byte[] data) {
        this.command = command;
        this.result = result;
        this.packetType = packetType;
        this.data = data == null ? new byte[0] : data;
    }

    /**
     * @param bytes MQTT payload
     * @return the packet, or null when the payload is not a whole frame or carries a command,
     * result or packet type this client does not know
     */
    public static Packet parse(byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        Models.Command command = Models.Command.forNumber(buffer.getInt());
        Models.Result result = Models.Result.forNumber(buffer.getInt());
        Models.PacketType packetType = Models.PacketType.forNumber(buffer.getInt());
        int length = buffer.getInt();
        if (command == null || result == null || packetType == null || length != buffer.remaining()) {
            return null;
        }
        byte[] data = new byte[length];
        buffer.get(data);
        return new Packet(command, result, packetType, data);
    }

    public byte[] toBytesArray() {
        return ByteBuffer.allocate(HEADER_LENGTH + data.length)
                .putInt(command.getNumber())
                .putInt(result.getNumber())
                .putInt(packetType.getNumber())
                .putInt(data.length)
                .put(data)
                .array();
    }

    public Models.Command getCommand() {
        return command;
    }

    public Models.Result getResult() {
        return result;
    }

    public Models.PacketType getPacketType() {
        return packetType;
    }

    public byte[] getData() {
        return data;
    }
}
