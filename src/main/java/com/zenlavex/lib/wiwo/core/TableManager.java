/*
 * Builds table-management ("tm") request packets that add, modify or delete rows in a device's
 * timing table or gateway table. getModifyTableCmd routes on operation type and table name to one
 * of three builders. Each builder sets len, cmd and uid on the inherited header fields, writes
 * super.getReq() into a buffer of exactly that length, then appends table number, operation byte
 * and table data. The header fields are instance state, so each call overwrites the values left by
 * the previous one. An unknown table name or operation type is logged and yields null.
 */
package com.zenlavex.lib.wiwo.core;

import android.util.Log;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.TableUtil;
import com.zenlavex.lib.wiwo.util.TimingUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class TableManager extends BaseReq {
    private static final long serialVersionUID = 435154952716775872L;
    private String TAG = "TableManagementReq";

    /**
     * @param tableName tableName  timing  gateway
     * @return byte[] return
     * @Title: getModifyTableCmd
     * @Description:获取更新表请求的命令
     */

    public byte[] getModifyTableCmd(int type, Object tableObject, String tableName) throws UnsupportedEncodingException {
        byte[] bs = null;
        // Type 2 (delete) is accepted only for "timing". Every other type goes to a builder, and
        // the builders accept only 0 (add) and 1 (modify). For example, type 3 with "gateway"
        // reaches getGatewayTableReq, is logged there and returns null.
        switch (type) {
            case 2: // 删除
                if (tableName.equals("timing")) {
                    bs = getDeleteTableReq(type, tableObject, tableName);
                } else {
                    Log.e(TAG, "错误的表名字tableName[" + tableName + "]");
                }
                break;
            default:
                // 定时器表或网关表
                if (tableName.equals("timing")) {
                    bs = getTimingTableReq(type, tableObject);
                } else if (tableName.equals("gateway")) {
                    bs = getGatewayTableReq(type, tableObject);
                } else {
                    Log.e(TAG, "错误的表名字tableName[" + tableName + "]");
                }
                break;
        }
        return bs;
    }

    // 上报删除表命令
    private byte[] getDeleteTableReq(int type, Object tableObject, String tableName) {
        // The payload is table number (2) + operation (1) + tag (2), so len = 22 + 3 + 2 = 27
        // bytes, matching exactly what is written below.
        int dataLen = 2;
        // tableObject must be a Timing, otherwise the cast throws ClassCastException.
        Timing timing = (Timing) tableObject;
        int tag = timing.getTimingNo();
        // type(1) + tableIndex(2) + tag(2)
        setLen(getDefaultLen() + 3 + dataLen);
        setCmd("tm");
        setUid(timing.getUid());
        ByteBuffer buf = ByteBuffer.allocate(getLen());
        // setLen runs before getReq so the header's length field already carries the full 27-byte
        // total.
        buf.put(super.getReq());
        // 表类型定时,任务表
        buf.put(Tools.itoReverseb(TableUtil.getTableNoByTableName(tableName), 2));
        // 操作类型
        buf.put((byte) type);
        // 对应要删除的表标签
        buf.put(Tools.itoReverseb(tag, 2));
        buf.flip();
        byte[] out = new byte[getLen()];
        buf.get(out);
        return out;
    }

    // 上报定时器表命令
    private byte[] getTimingTableReq(int type, Object tableObject) throws UnsupportedEncodingException {
        // Any type other than 0 or 1 skips encoding and returns null.
        byte[] bs = null;
        if (type == 0 || type == 1) {
            // 设备上的定时为北京时间，读表时再转回本地时间
            Timing timing = TimingUtil.adjustTimeToBeijing((Timing) tableObject);
            int taskType = timing.getTaskType();
            // dataLen counts the bytes after the table number and operation byte, including the
            // 2-byte length field itself, which is why that field carries dataLen - 2. The common
            // part (length, number, name, date fields) is 28 bytes. The value 30 adds the 2-byte
            // command written only for taskType -1. Taskype 0 adds 12 bytes for 40 in total, and
            // taskType 1 adds 16 bytes plus the IR data. Example: taskType 0 gives len = 22 + 3 +
            // 40 = 65 and a length field of 38.
            int dataLen = 30; // 30+n 定时器表数据长度
            if (taskType == 0) {
                dataLen = 40;
            } else if (taskType == 1) {
                // 获取实际的ir的长度
                dataLen = 44 + timing.getIr().length;
            }
            setLen(getDefaultLen() + 3 + dataLen);
            setCmd("tm");
            setUid(timing.getUid());

            ByteBuffer buf = ByteBuffer.allocate(getLen());
            buf.put(super.getReq());
            // 表类型定时,任务表
            buf.put(Tools.itoReverseb(3, 2));
            // 0 添加，1 修改
            buf.put((byte) type);
            // 表数据总长度
            buf.put(Tools.itoReverseb(dataLen - 2, 2));
            // 2 timingNo
            buf.put(Tools.itoReverseb(timing.getTimingNo(), 2));
            // 16 定时器名字
            buf.put(Tools
                    .StringToBytes(timing.getName() + "", 16));
            // 2 执行命令
            int commandValue = Integer.valueOf(timing.getCommand());
            // The two-byte command appears only for taskType -1. Type 0 writes it later as a
            // single byte, and type 1 writes the command text instead.
            if (taskType == -1) {
                buf.put(Tools.itoReverseb(commandValue, 2));
            }
            // 2 year
            buf.put(Tools.itoReverseb(timing.getYear(), 2));
            // 1 month
            buf.put((byte) timing.getMonth());
            // 1 day
            buf.put((byte) timing.getDay());
            // 1 hour
            buf.put((byte) timing.getHour());
            // 1 minute
            buf.put((byte) timing.getMinute());
            // 1 second
            buf.put((byte) timing.getSecond());
            // 1 week
            buf.put((byte) timing.getWeek());
            if (taskType == 0 || taskType == 1) {
                byte[] temp = new byte[4]; // 保存的deviceindex的值，只有4位
                // Copies deviceIndex into the four-byte array starting at offset 0.
                StringUtil.longTobyte(temp, timing.getDeviceIndex(), 4, 0);
                // 4 关闭设备devicequeueindex
                buf.put(temp);
                // 1 active_flag
                buf.put((byte) timing.getActiveFlag());
                // 1 任务类型，0：设备开关，1：红外转发
                buf.put((byte) timing.getTaskType());
                if (taskType == 0) {
                    // 1：命令
                    buf.put((byte) commandValue);
                    // 1：参数
                    buf.put((byte) timing.getData());
                    // 4：rfid
                    byte[] rfIdBuf = Tools.itoReverseb(timing.getRfid(), 4);
                    // The reversed four-byte rfid is rotated so its last byte goes first: order
                    // [3, 0, 1, 2].
                    buf.put(new byte[]{rfIdBuf[3], rfIdBuf[0], rfIdBuf[1], rfIdBuf[2]});
                } else if (taskType == 1) {
                    // 8 指令编号
                    String command = timing.getCommand();
                    // Pads a 6- or 7-character command to 8 characters with spaces, so "ABC1234"
                    // becomes "ABC1234 ". Other lengths are passed to StringToBytes unchanged, at
                    // a fixed width of 8.
                    if (command.length() == 6) {
                        command += "  ";
                    } else if (command.length() == 7) {
                        command += " ";
                    }
                    buf.put(Tools.StringToBytes(command + "", 8));
                    // 2：实际的ir长度
                    buf.put(Tools.itoReverseb(timing.getIr().length, 2));

                    LibLog.d(TAG, "实际总容量：" + getLen() + "，分配的总容量" + buf.capacity() + ",dataLen[" + dataLen + "],dLen[" + getDefaultLen() + "],command[" + command + "]");
                    // n: 实际的ir数据
                    buf.put(timing.getIr());
                }
            }
            // 把命令拼起来
            buf.flip();
            bs = new byte[getLen()];
            buf.get(bs);
        } else {
            Log.e(TAG, "错误的操作类型 type = " + type);
        }
        return bs;
    }

    // 上报网关表命令
    private byte[] getGatewayTableReq(int type, Object tableObject) throws UnsupportedEncodingException {
        // A null result here leaves the header fields untouched, because setLen is not reached on
        // these paths.
        byte[] out = null;
        if (type == 0 || type == 1) {
            Gateway gateway = (Gateway) tableObject;
            if (gateway.getRemotePassword() == null) {
                return null;
            } else {
                // The fields written below add up to 136 bytes. Product 0 appends 4 countdown
                // bytes, giving 140, and product 1 uses 136. A model that obtainProduct maps to -1
                // produces no packet. Example: product 0 gives len = 22 + 3 + 140 = 165 and a
                // length field of 138.
                int dataLen = 140; // 140+n 表数据长度
                int modelProduct = AppTool.obtainProduct(gateway.getModel());
                if (modelProduct == 1) {
                    dataLen = 136; // 136+n 表数据长度
                } else if (modelProduct == -1) {
                    return null;
                }
                setLen(getDefaultLen() + 3 + dataLen);
                setCmd("tm");
                setUid(gateway.getUid());
                ByteBuffer buf = ByteBuffer.allocate(getLen());
                buf.put(super.getReq());
                // 表类型网关表
                buf.put(Tools.itoReverseb(4, 2));
                // 0 添加，1 修改
                buf.put((byte) type);
                // 表数据总长度
                buf.put(Tools.itoReverseb(dataLen - 2, 2));
                // 2 gatewayIndex
                buf.put(Tools.itoReverseb(gateway.getGatewayIndex(), 2));
                // 2 wiwo 版本号 VersionID
                buf.put(Tools.itoReverseb(gateway.getVersionID(), 2));
                // 12 wiwoID
                buf.put(StringUtil.hexStringToBytes(gateway.getUid() + "", 12));
                // 12 本地密码
                buf.put(StringUtil.hexStringToBytes(gateway.getLocalPassword() + "", 12));
                // 12 远程密码
                buf.put(Tools.StringToBytes(gateway.getRemotePassword(), 12));
                // 16 模块名字
                buf.put(Tools.StringToBytes(gateway.getName() + "", 16));
                // 2 操作类型
                buf.put(Tools.itoReverseb(gateway.getOperateType(), 2));
                // 4 硬件版本号
                buf.put(Tools.itoReverseb(gateway.getHardwVersion(), 4));
                // 4 固件版本号
                buf.put(Tools.itoReverseb(gateway.getFirmwareVersion(), 4));
                // 4 cc3000固件编号
                buf.put(Tools.itoReverseb(gateway.getCC3000FirmwareVersion(), 4));
                // 2 静态服务器端口
                buf.put(Tools.itoReverseb(gateway.getStaticServerPort(), 2));
                // 4 静态服务器IP 注意不是域名
                buf.put(StringUtil.hexStringToBytes(gateway.getStaticServerIP() + "", 4));
                // 2 域名服务器端口
                buf.put(Tools.itoReverseb(gateway.getDomainServerPort(), 2));
                // 40 域名服务器域名
                buf.put(Tools.StringToBytes(gateway.getDomainName(), 40));
                // 4 本地IP
                buf.put(StringUtil.hexStringToBytes(gateway.getLocalStaticIP(), 4));
                // 4 网关
                buf.put(StringUtil.hexStringToBytes(gateway.getLocalGateway(), 4));
                // 4 子网掩码
                buf.put(StringUtil.hexStringToBytes(gateway.getLocalNetMask(), 4));
                // 1 是否夏令时
                buf.put((byte) gateway.getDST());
                // 1 是否为静态IP

                buf.put((byte) gateway.getDiscoverMode());
                // 1 是否手动设置了时区
                buf.put((byte) gateway.getTimeZoneSet());
                // 1 所在时区值
                buf.put((byte) gateway.getTimeZone());

                // Only product 0 carries the countdown fields; these are the 4 bytes that separate
                // 140 from 136.
                if (modelProduct == 0) {
                    // 1 倒计时类型
                    buf.put((byte) gateway.getCountdownType());
                    // 1 倒计时命令
                    buf.put((byte) gateway.getCommand());
                    // 2 倒计时秒数
                    buf.put(Tools.itoReverseb(gateway.getSecond(), 2));
                }
                // 把命令拼起来
                buf.flip();
                LibLog.d(TAG, getLen() + ",buf.length=" + buf.capacity() + ",gateway=" + gateway);
                out = new byte[getLen()];
                buf.get(out);
            }
        } else {
            LibLog.e(TAG, "错误的操作类型 type = " + type);
        }
        return out;
    }
}
