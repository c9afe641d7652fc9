package wiwostub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for a wiwo smart socket (model SOC001), the device that com.zenlavex.lib.wiwo drives
 * over UDP port 10000. It answers discovery (qa) and query (qg) with its id, local password, model,
 * clock and on/off state, login (cl) with the local password, heartbeats (hb), switching (dc, state
 * kept), table reads (rt: versions, timers, gateway record) and table writes (tm: timers kept,
 * gateway record kept). Commands other than qa/qg/cl from an address that has not logged in get
 * result 2 (not logged in); frames for another uid are not answered; commands it does not carry
 * out get result 1. Replies go to the sender in the frames the library parses: "hd", length
 * (big-endian), command, uid, the request's session bytes, result, data (little-endian).
 * <p>
 * Run: {@code java -cp target/classes wiwostub.SmartSocketStub [bindAddress [uidHex]]}; beside the
 * app it runs in the network namespace that stubs/wiwostub/netns.sh makes. Tests start it in-process.
 */
public class SmartSocketStub implements Runnable {

    public static final int PORT = 10000;
    public static final String MODEL = "SOC001";
    /** Seconds from 1900-01-01 (the device clock's start) to 1970-01-01. */
    private static final long SECONDS_1900 = 2208988800L;
    private static final int TIMER_CAPACITY = 16;
    private static final int TIMERS_PER_PACKET = 4;
    private static final int TIMER_RECORD = 30;

    private final DatagramSocket socket;
    private final byte[] uid;
    private final byte[] localPassword;
    private final byte[] gatewayRecord = new byte[140];
    private final TreeMap<Integer, byte[]> timers = new TreeMap<>();
    private final Set<SocketAddress> loggedIn = new HashSet<>();
    private int timingVersion = 1;
    private int gatewayVersion = 1;
    private volatile boolean on;
    private Thread thread;

    public SmartSocketStub(String bindAddress, String uidHex, String localPasswordHex) throws SocketException {
        uid = hex(uidHex);
        localPassword = hex(localPasswordHex);
        socket = new DatagramSocket(new InetSocketAddress(bindAddress, PORT));
        ByteBuffer r = ByteBuffer.wrap(gatewayRecord).order(ByteOrder.LITTLE_ENDIAN);
        r.putShort((short) 138).putShort((short) 1).putShort((short) 1).put(uid).put(localPassword);
        r.put("000000000000".getBytes());                    // remote password
        Arrays.fill(gatewayRecord, 42, 58, (byte) 0xFF);     // name: none yet
        r.position(58);
        r.putShort((short) 2).putInt(1).putInt(1).putInt(1); // operate type, hw/fw/cc3000 versions
        r.position(132);
        r.put((byte) 1).put((byte) 1).put((byte) 0).put((byte) 8); // DST, discover mode, zone set, zone +8
    }

    public static void main(String[] args) throws Exception {
        String bind = args.length > 0 ? args[0] : "0.0.0.0";
        String uid = args.length > 1 ? args[1] : "616363663233613162326333";
        SmartSocketStub stub = new SmartSocketStub(bind, uid, "313233343536373839303132");
        System.out.println("wiwo smart socket " + uid + " (" + MODEL + ") on " + bind + ":" + PORT);
        stub.run();
    }

    public SmartSocketStub start() {
        thread = new Thread(this, "SmartSocketStub");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Closes the socket; its port is free again when this returns. */
    public void close() throws InterruptedException {
        socket.close();
        if (thread != null) {
            thread.join();
        }
    }

    public boolean isOn() {
        return on;
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                byte[] in = Arrays.copyOf(p.getData(), p.getLength());
                if (in.length >= 6 && in[0] == 'h' && in[1] == 'd') {
                    for (byte[] out : answer(in, p.getSocketAddress())) {
                        socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                    }
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("SmartSocketStub: " + e);
                }
            }
        }
    }

    private synchronized List<byte[]> answer(byte[] in, SocketAddress from) {
        String cmd = new String(in, 4, 2);
        List<byte[]> out = new ArrayList<>();
        if (cmd.equals("qa") || (cmd.equals("qg") && in.length >= 18 && Arrays.equals(slice(in, 6, 12), uid))) {
            out.add(query(cmd));
        } else if (in.length >= 22 && Arrays.equals(slice(in, 6, 12), uid)) {
            if (cmd.equals("cl")) {
                boolean ok = in.length >= 34 && Arrays.equals(slice(in, 22, 12), localPassword);
                if (ok) {
                    loggedIn.add(from);
                }
                out.add(reply(in, ok ? 0 : 1, new byte[]{(byte) (on ? 1 : 0)}));
            } else if (!loggedIn.contains(from)) {
                out.add(reply(in, 2, new byte[0]));
            } else if (cmd.equals("hb")) {
                out.add(reply(in, 0, new byte[0]));
            } else if (cmd.equals("dc") && in.length == 23) {
                on = in[22] == 1;
                out.add(reply(in, 0, new byte[]{in[22]}));
            } else if (cmd.equals("rt") && in.length >= 29) {
                out.addAll(readTable(in));
            } else if (cmd.equals("tm") && in.length >= 27) {
                out.add(reply(in, writeTable(in), new byte[0]));
            } else if (cmd.equals("ul")) {
                loggedIn.remove(from);
                out.add(reply(in, 0, new byte[0]));
            } else {
                out.add(reply(in, 1, new byte[0]));
            }
        }
        System.out.println("SmartSocketStub: " + cmd + " from " + from + ", " + out.size() + " repl"
                + (out.size() == 1 ? "y" : "ies"));
        return out;
    }

    /** qa/qg: result, uid, local password, model, clock (seconds since 1900), on/off. */
    private byte[] query(String cmd) {
        ByteBuffer b = frame(cmd, 42);
        b.put((byte) 0).put(uid).put(localPassword).put(MODEL.getBytes());
        b.putInt((int) (System.currentTimeMillis() / 1000 + SECONDS_1900)).put((byte) (on ? 1 : 0));
        return b.array();
    }

    /** rt: tableNo(2) version(2) mode(1) packetNo(2); one reply per packet, packets from 1. */
    private List<byte[]> readTable(byte[] in) {
        ByteBuffer req = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
        int tableNo = req.getShort(22);
        int mode = in[26];
        int packetNo = req.getShort(27);
        List<byte[]> records = new ArrayList<>();
        if (tableNo == 1) {
            records.add(versionRecord(1, 3, timingVersion));
            records.add(versionRecord(2, 4, gatewayVersion));
        } else if (tableNo == 3) {
            records.addAll(timers.values());
        } else if (tableNo == 4) {
            records.add(gatewayRecord.clone());
        } else {
            return Collections.singletonList(reply(in, 1, new byte[0]));
        }
        int perPacket = tableNo == 3 ? TIMERS_PER_PACKET : Math.max(1, records.size());
        int packets = Math.max(1, (records.size() + perPacket - 1) / perPacket);
        List<byte[]> out = new ArrayList<>();
        for (int p = 1; p <= packets; p++) {
            if (mode == 1 && p != packetNo) {
                continue;
            }
            ByteBuffer data = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
            data.putShort((short) tableNo).putShort((short) p).put((byte) (p == packets ? 0 : 1));
            for (byte[] r : records.subList((p - 1) * perPacket, Math.min(records.size(), p * perPacket))) {
                data.put(r);
            }
            out.add(reply(in, 0, Arrays.copyOf(data.array(), data.position())));
        }
        return out;
    }

    private static byte[] versionRecord(int id, int tableNo, int version) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 6).putShort((short) id)
                .putShort((short) tableNo).putShort((short) version).array();
    }

    /** tm: tableNo(2) op(1: 0 add, 1 modify, 2 delete) then the record (delete: timingNo). */
    private int writeTable(byte[] in) {
        ByteBuffer req = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
        int tableNo = req.getShort(22);
        int op = in[24];
        if (tableNo == 3) {
            int timingNo = req.getShort(op == 2 ? 25 : 27);
            boolean exists = timers.containsKey(timingNo);
            if (op == 2 || op == 1) {
                if (!exists) {
                    return 250;
                }
            } else if (exists) {
                return 251;
            } else if (timers.size() >= TIMER_CAPACITY) {
                return 253;
            }
            if (op == 2) {
                timers.remove(timingNo);
            } else if (in.length == 25 + TIMER_RECORD && req.getShort(25) == TIMER_RECORD - 2) {
                timers.put(timingNo, slice(in, 25, TIMER_RECORD));
            } else {
                return 1;
            }
            timingVersion++;
            return 0;
        }
        if (tableNo == 4 && op == 1 && in.length == 25 + gatewayRecord.length
                && Arrays.equals(slice(in, 31, 12), uid)) {
            System.arraycopy(in, 25, gatewayRecord, 0, gatewayRecord.length);
            gatewayVersion++;
            return 0;
        }
        return 1;
    }

    /** The request's head (command, uid, session) with the result and data after it. */
    private static byte[] reply(byte[] in, int result, byte[] data) {
        ByteBuffer b = frame(new String(in, 4, 2), 23 + data.length);
        b.put(in, 6, 16).put((byte) result).put(data);
        return b.array();
    }

    private static ByteBuffer frame(String cmd, int len) {
        return ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN).put("hd".getBytes())
                .put((byte) (len >> 8)).put((byte) len).put(cmd.getBytes());
    }

    private static byte[] slice(byte[] b, int off, int len) {
        return Arrays.copyOfRange(b, off, off + len);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
