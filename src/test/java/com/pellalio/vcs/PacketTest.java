/*
 * Round-trips frames through two codecs: Packet, keyed by the Models.Command enum with a Result
 * and a PacketType, and CustomPacket, keyed by a plain int command and result. Each check writes a
 * frame with toBytesArray, reads it back with parse, and compares the header fields and the
 * protobuf body. The last test feeds both parse methods truncated, padded, unknown-command,
 * non-frame and empty input, and each of these must return null.
 */
package com.pellalio.vcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class PacketTest {

    @Test
    public void roomRequestsGoThroughTheFrameUnchanged() throws Exception {
        // built as RoomClient.enterRoomMsg / hostHandleHandUp / sendChatMsg build them
        Models.Account account = Models.Account.newBuilder().setId("acc-1").setNickname("张三")
                .setStreamId(7).setRole(Models.ConferenceRole.CR_Host).build();
        RoomServer.EnterRoomRequest enter = RoomServer.EnterRoomRequest.newBuilder().setAccount(account)
                .setRoom(Models.Room.newBuilder().setId("room-1").setSdkNo("3")).setToken("session").build();
        // The two-argument constructor is expected to default to RESULT_OK and PT_Request, which
        // the next two assertions check.
        Packet back = Packet.parse(new Packet(Models.Command.CMD_Room_Enter, enter.toByteArray()).toBytesArray());
        assertEquals(Models.Command.CMD_Room_Enter, back.getCommand());
        assertEquals(Models.Result.RESULT_OK, back.getResult());
        assertEquals(Models.PacketType.PT_Request, back.getPacketType());
        // Protobuf messages compare by field values, so equality here means the body came back
        // unaltered, including the non-ASCII nickname.
        assertEquals(enter, RoomServer.EnterRoomRequest.parseFrom(back.getData()));

        RoomServer.HandUpRequest handUp = RoomServer.HandUpRequest.newBuilder().setAccountId("acc-1")
                .setTargetId("acc-2").setRole(6).setHus(Models.HandUpStatus.HUS_LiftTheBan).setResult(1)
                .setRoomId("room-1").setToken("session").build();
        back = Packet.parse(new Packet(Models.Command.CMD_Room_HandUp, handUp.toByteArray()).toBytesArray());
        assertEquals(Models.Command.CMD_Room_HandUp, back.getCommand());
        assertEquals(handUp, RoomServer.HandUpRequest.parseFrom(back.getData()));

        RoomServer.ChatRequest chat = RoomServer.ChatRequest.newBuilder().setAccountId("acc-1")
                .setAccountName("张三").setType(Models.MessageType.MT_Text).setRoomId("room-1")
                .setMessage("hello").build();
        back = Packet.parse(new Packet(Models.Command.CMD_Room_Chat, chat.toByteArray()).toBytesArray());
        assertEquals(Models.Command.CMD_Room_Chat, back.getCommand());
        assertEquals("hello", RoomServer.ChatRequest.parseFrom(back.getData()).getMessage());
        // a server answer keeps its own result and type
        back = Packet.parse(new Packet(Models.Command.CMD_Room_Enter, Models.Result.RESULT_RoomClosed,
                Models.PacketType.PT_Response, new byte[0]).toBytesArray());
        // The four-argument constructor keeps the given result, so RESULT_RoomClosed reads back
        // with its number 5 instead of RESULT_OK.
        assertEquals(5, back.getResult().getNumber());
        assertEquals(Models.PacketType.PT_Response, back.getPacketType());
    }

    @Test
    public void waitingRoomPacketKeepsCommandResultAndBody() throws Exception {
        RoomServer.ChatRequest chat = RoomServer.ChatRequest.newBuilder().setAccountId("acc-1")
                .setMessage("hi").setTargetId("acc-2").build();
        // The two-argument CustomPacket constructor leaves the result at 0, as the next assertions
        // expect.
        CustomPacket back = CustomPacket.parse(new CustomPacket(1313, chat.toByteArray()).toBytesArray());
        assertEquals(1313, back.getCommand());
        assertEquals(0, back.getResult());
        assertEquals(chat, RoomServer.ChatRequest.parseFrom(back.getData()));
        // a rejected heartbeat: command 1311 with a nonzero result and no body
        back = CustomPacket.parse(new CustomPacket(1311, 3, null).toBytesArray());
        assertEquals(1311, back.getCommand());
        assertEquals(3, back.getResult());
        // A null body is read back as an empty array, not as null.
        assertArrayEquals(new byte[0], back.getData());
    }

    @Test
    public void malformedFramesParseToNull() {
        // A valid frame with a two-byte body; each of the following cases alters a copy of it by
        // one byte.
        byte[] frame = new Packet(Models.Command.CMD_Room_Heartbeat, new byte[] {8, 1}).toBytesArray();
        assertNull(Packet.parse(null));
        // Three bytes are too few to hold a frame, so parse gives null.
        assertNull(Packet.parse(new byte[] {1, 2, 3}));
        assertNull(Packet.parse(Arrays.copyOf(frame, frame.length - 1)));      // body cut short
        assertNull(Packet.parse(Arrays.copyOf(frame, frame.length + 1)));      // trailing byte
        byte[] unknown = frame.clone();
        unknown[3] = 0x7f;                                                      // command 0x7f not defined
        assertNull(Packet.parse(unknown));
        assertNull(Packet.parse("{\"custom\":\"json\"}".getBytes()));            // a custom-topic payload
        byte[] custom = new CustomPacket(1300, new byte[] {1, 2, 3}).toBytesArray();
        // A custom frame missing its last two bytes must parse to null, and so must empty input.
        assertNull(CustomPacket.parse(Arrays.copyOf(custom, custom.length - 2)));
        assertNull(CustomPacket.parse(new byte[0]));
    }
}
