/*
 * Builds the fixed 22-byte header that request packets start with: a two-byte head marker, a
 * two-byte length, two bytes of command text, a 12-byte uid decoded from hex, and four session
 * bytes. Subclasses set len, cmd and uid first, then call getReq and append their own payload
 * after it.
 */
package com.zenlavex.lib.wiwo.core;

import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BaseReq implements Serializable {
    private static final long serialVersionUID = 226954316084507004L;
    private String head = "hd";
    private int len; // 命令总长度，int = 2 bytes
    private String cmd;// cmd 统一占两个字节 这里正常填写就可以，不需要转换
    private String uid;// uid 统一12字节
    private int sessionId;// int = 4 bytes
    /**
     * Header size: 2 head + 2 len + 2 cmd + 12 uid + 4 session = 22; getReq allocates exactly this
     * much, so a longer head, cmd or uid throws BufferOverflowException.
     */
    private final int defaultLen = 22;

    public BaseReq() {
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getDefaultLen() {
        return defaultLen;
    }

    /**
     * @return byte[] return
     * @Title: getReq
     * @Description: 默认构建出 hd xx cmd uid sessionId， 长度为22
     */
    public byte[] getReq() {
        ByteBuffer buf = ByteBuffer.allocate(getDefaultLen());
        buf.put(head.getBytes()); // 2 -hd
        // len is the whole packet length set by the subclass (header plus payload), not just these
        // 22 bytes.
        buf.put(Tools.itob(len, 2));// 2 -len
        buf.put(cmd.getBytes());// 2 -cmd
        buf.put(StringUtil.hexStringToBytes(uid));// 12 -uid
        // These four bytes are always zero; the sessionId field is not read here.
        buf.put(new byte[4]);// 4 - sessionId

        // Flip before reading so get copies from position 0 up to the 22 bytes just written.
        buf.flip();
        byte[] res = new byte[getDefaultLen()];
        buf.get(res);
        return res;
    }

    @Override
    public String toString() {
        return "BaseReq [head=" + head + ", len=" + len + ", cmd=" + cmd
                + ", uid=" + uid + ", sessionId=" + sessionId + ", defaultLen="
                + defaultLen + "]";
    }

}
