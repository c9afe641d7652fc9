package com.zenlavex.lib.wiwo.core;

import android.content.Context;

import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 命令构建: the requests other than table writes (TableManager). A frame is "hd", the total
 * length (2, big-endian), the command (2 ASCII), the uid (12), the session id (4, little-endian,
 * as ControlTools.updateSessionId writes it) and the payload, whose numbers are little-endian.
 * Two frames are shorter, and the receive thread drops their broadcast echoes by that length:
 * qa is the 6-byte head alone, qg the head and the uid (18 bytes).
 * <p>
 * Payloads: cl the 12-byte password; rt tableNo(2) tableVersion(2) mode(1) packetNo(2); dc (switch)
 * onOff(1); dc (RF) action(1) rfKey(2) rfid(4); cd (countdown) mode(1) command(1) seconds(2);
 * cs (clock) seconds since 1900 (4); mp old(12) new(12); ic irLen(2) ir; ls mode(1); hb, ul and ur
 * (logouts) none.
 */
public class CmdManage {

    private static final String ZERO_UID = "000000000000000000000000";

    public static byte[] getQaCmd() {
        // Exactly 6 bytes: "hd", 00 06, "qa". There is no uid and no session id.
        return ByteBuffer.allocate(6).put("hd".getBytes()).put(Tools.itob(6, 2)).put("qa".getBytes()).array();
    }

    public static byte[] getQgCmd(String uid) {
        // hexStringToBytes(uid, 12) fills bytes 6 to 17 with the 12 uid bytes.
        return ByteBuffer.allocate(18).put("hd".getBytes()).put(Tools.itob(18, 2)).put("qg".getBytes())
                .put(StringUtil.hexStringToBytes(uid, 12)).array();
    }

    /** Login on the LAN with the local password (hex, as qa/qg report it). */
    public static byte[] getUdpLoginCmd(String uid, String localPassword) {
        // The session id is 0 because no session exists before login.
        return frame("cl", uid, 0, StringUtil.hexStringToBytes(localPassword, 12));
    }

    /** Login through the server with the remote password (text). */
    public static byte[] getTcpLoginCmd(String uid, String remotePassword) {
        return frame("cl", uid, 0, text(remotePassword, 12));
    }

    public static byte[] getUdpLogoutCmd(String uid) {
        return frame("ul", uid, 0);
    }

    public static byte[] getTcpLogoutCmd(int sessionId) {
        // No device uid is sent; the session id is what this frame carries.
        return frame("ur", ZERO_UID, sessionId);
    }

    public static byte[] getHeartBeetCmd(String uid, int sessionId) {
        return frame("hb", uid, sessionId);
    }

    /** onOff: 1 on, 0 off. */
    public static byte[] getSocketCtrlCmd(String uid, int onOff, int sessionId) {
        // The cast keeps only the low 8 bits, so onOff must be 0 or 1.
        return frame("dc", uid, sessionId, new byte[]{(byte) onOff});
    }

    /** mode 0 reads the whole table (packetNo 0), mode 1 the one packet packetNo. */
    public static byte[] getReadTableCmd(String uid, int sessionId, int tableNo, int tableVersion, int mode,
            int packetNo) {
        // Little-endian. For example, tableNo 3 is sent as 03 00 and packetNo 258 as 02 01.
        return frame("rt", uid, sessionId, Tools.itoReverseb(tableNo, 2), Tools.itoReverseb(tableVersion, 2),
                new byte[]{(byte) mode}, Tools.itoReverseb(packetNo, 2));
    }

    /** mode 0 sets (command -1 and 0 seconds cancel), mode 1 reads the countdown. */
    public static byte[] getCoutdownCmd(String uid, int mode, int onOff, int second, int sessionId) {
        // seconds fit in 2 bytes, up to 65535 (about 18 hours); larger values wrap. A command of
        // -1 is sent as 0xff.
        return frame("cd", uid, sessionId, new byte[]{(byte) mode, (byte) onOff}, Tools.itoReverseb(second, 2));
    }

    /** time: seconds since 1900-01-01 UTC. */
    public static byte[] getClockSynchronizationCmd(String uid, int sessionId, long time) {
        byte[] t = new byte[4];
        // Only 4 bytes are kept: 2^32 seconds, about 136 years counted from 1900.
        StringUtil.longTobyte(t, time, 4, 0);
        return frame("cs", uid, sessionId, t);
    }

    public static byte[] getModifyRemotePasswordCmd(String uid, String oldPassword, String newPassword,
            int sessionId) {
        return frame("mp", uid, sessionId, text(oldPassword, 12), text(newPassword, 12));
    }

    public static byte[] getIrCtrlCmd(Context context, String uid, byte[] ir) {
        // The session id comes from WiwoGlobal, not from an argument. The ir length goes first, as
        // 2 bytes.
        return frame("ic", uid, WiwoGlobal.getSessionId(context), Tools.itoReverseb(ir.length, 2), ir);
    }

    /** action: 1 on/open, 0 off/close, 6 stop (curtains). */
    public static byte[] getRfCtrlCmd(String uid, int sessionId, int action, int rfKey, int rfid) {
        // For example, action 1, rfKey 5 and rfid 0x01020304 give 01 05 00 04 03 02 01.
        return frame("dc", uid, sessionId, new byte[]{(byte) action}, Tools.itoReverseb(rfKey, 2),
                Tools.itoReverseb(rfid, 4));
    }

    public static byte[] getIrLearnCmd(Context context, String uid, int mode) {
        return frame("ls", uid, WiwoGlobal.getSessionId(context), new byte[]{(byte) mode});
    }

    private static byte[] frame(String cmd, String uid, int sessionId, byte[]... payload) {
        BaseReq req = new BaseReq();
        // The length is the head's default length plus all payload parts, so a switch dc frame is
        // one byte longer than the head.
        int len = req.getDefaultLen();
        for (byte[] part : payload) {
            len += part.length;
        }
        req.setLen(len);
        req.setCmd(cmd);
        req.setUid(uid);
        // The head goes first, then the payload parts in argument order.
        ByteBuffer buf = ByteBuffer.allocate(len).put(req.getReq());
        for (byte[] part : payload) {
            buf.put(part);
        }
        byte[] out = buf.array();
        // Offset 18 is "hd" 2 + length 2 + command 2 + uid 12. The session id overwrites bytes 18
        // to 21, little-endian.
        System.arraycopy(Tools.itoReverseb(sessionId, 4), 0, out, 18, 4);
        return out;
    }

    private static byte[] text(String s, int len) {
        try {
            // Tools.StringToBytes makes the text exactly len bytes long.
            return Tools.StringToBytes(s, len);
        } catch (UnsupportedEncodingException e) {
            // A missing encoding is not expected at run time, so it becomes an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
