/*
 * Decodes read-table reply packets from one device uid and runs the table sync that follows a
 * version-table reply. progressRTData reads the header and dispatches on the table number. For the
 * version table, progressVersionTable compares each listed version with those stored by VersionDao
 * and builds tablesMap, which rtTable turns into read commands. Timing and gateway table packets
 * are decoded into TimingDao and GatewayDao rows. tablesMap is the shared state: table number
 * mapped to a packet map where key 0 holds the version, key -1 the last packet number, and other
 * keys the packet numbers received. The caller's Handler carries timers: message 9 is re-armed for
 * checkLosePackets, and 255 is sent when isFinish is true.
 */
package com.zenlavex.lib.wiwo.core;

import android.content.Context;
import android.os.Handler;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.bo.Version;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.dao.VersionDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.TimingUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 读表
 * 
 */
public class ReadTableManage {

    private static final String TAG = "ReadTableManage";

    /**
     * Reads the reply header: length at offset 2, a 12-byte uid at 6, status at 22, table number
     * at 23, packet number at 25, end flag at 27, records from 28. Returns -2 after a
     * version-table reply (table 1), 255 when there is no tracking entry for the table, 0 once
     * every table is complete, and -1 otherwise, including non-zero status. For tables 3 and 4,
     * the packet is first decoded and stored, then recorded in tablesMap.
     */
    public static int progressRTData(Context context, Handler handler, byte[] buf,
            Map<Integer, HashMap<Integer, Integer>> tablesMap) {
        int packageLen = StringUtil.byte2Int(buf, 2);
        String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
        LibLog.d(TAG, "start progressRTData(),tablesMap[" + tablesMap + "],uid[" + uid + "]");
        int status = buf[22] & 0xff;
        // A non-zero status cancels every pending Handler message, so loss checks stop for this
        // read.
        if (status != 0) {
		// 只处理成功的
		String msg;
		switch (status) {
		case 1:
		    msg = "处理失败";
		    break;
		default:
		    msg = "插座不在线";
		    break;
		}
		LibLog.e(TAG, "progressRTData()-[" + uid + "]" + msg);
		if (handler != null) {
		    handler.removeCallbacksAndMessages(null);
		}

		// 插座离线时更新其状态
		if (status == 8 && SocketModelCahce.getModel(context, uid) == 2) {
		    LibLog.e(TAG, "progressRTData()-[" + uid + "]插座离线，只针对客户端与服务器间通信用");
		    new GatewayDao(context).updStatus(uid, 2);
		}
        } else {
		int tableNo = StringUtil.byte2Int2(buf, 23);
		int packetNo = StringUtil.byte2Int2(buf, 25);
		int endFlag = buf[27] & 0xff;
		LibLog.d(TAG, "progressRTData()-uid[" + uid + "],tableNo[" + tableNo + "],packetNo[" + packetNo + "],endFlag["
		        + endFlag + "],tablesMap[" + tablesMap + "]");
		switch (tableNo) {
		// A new version-table reply restarts tracking, so any packets recorded from an earlier
		// round are dropped before the map is rebuilt.
		case 1:
		    if (tablesMap == null) {
		        tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
		    } else {
		        tablesMap.clear();
		    }
		    progressVersionTable(context, handler, buf, uid, packageLen, tablesMap);
		    LibLog.e(TAG, "progressRTData()-tablesMap[" + tablesMap + "],uid[" + uid + "]");
		    return -2;
		case 3:
		    // Parse errors in a timing or gateway packet are caught here, so the packet is still
		    // recorded as received in tablesMap below.
		    try {
		        progressTiming(context, buf, uid, packageLen);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    break;
		case 4:
		    try {
		        progressGateway(context, buf, uid, packageLen);
		    } catch (Exception e) {
		        LibLog.e(TAG, "progressRTData()-网关表,uid:" + uid);
		        e.printStackTrace();
		    }
		    break;
		}

		if (tableNo == 1) {

		} else if (tablesMap == null) {
		    LibLog.e(TAG, "progressRTData()-tablesMap为空，移除所有读表信息");
		    if (handler != null) {
		        handler.removeCallbacksAndMessages(null);
		    }
		    return 255;

		} else {
		    // The entry exists only for tables that progressVersionTable chose to read, so a
		    // packet for any other table ends the whole read.
		    HashMap<Integer, Integer> packetsMap = tablesMap.get(tableNo);
		    if (packetsMap == null) {
		        LibLog.e(TAG, "progressRTData()-packetsMap为空，移除所有读表信息");
		        if (handler != null) {
		            handler.removeCallbacksAndMessages(null);
		        }
		        return 255;
		    }
		    // The packet number is used as both key and value, which is why getMapMaxValue can
		    // scan the values.
		    packetsMap.put(packetNo, packetNo);
		    // 接收到最后一个包时，以-1为key记录最大包号
		    if (endFlag == 0) {
		        // An end flag of 0 marks the last packet; its number under key -1 lets
		        // checkLosePackets and isFinish know how many packets to expect.
		        packetsMap.put(-1, packetNo);
		    }
		    tablesMap.put(tableNo, packetsMap);
		    LibLog.d(TAG, "progressRTData(2)-tablesMap[" + tablesMap + "],tableNo[" + tableNo + "],uid[" + uid + "]");

		    // packetsMap中除版本号(key 0)和最大包号(key -1)外，收到的包数等于当前包号时该表读完
		    if (packetsMap.size() - 2 == packetNo) {
		        // 该表读取完成
		        LibLog.i(TAG, "progressRTData()-[" + uid + "]插座的[" + tableNo + "]表已经读完" + "");

		        // 网关表不记录版本
		        if (tableNo != 4 && packetsMap.size() > 0) {
		            // The version saved here is the one taken from the version table, stored only
		            // after the whole table has arrived.
		            Integer newVersion = packetsMap.get(0);
		            if (newVersion != null) {
		                VersionDao versionDao = new VersionDao(context);
		                versionDao.updVersion(uid, tableNo, newVersion);
		            }
		        }

		        // 已经读完所有表了
		        if (isFinish(tablesMap)) {
		            if (handler != null) {
		                handler.sendEmptyMessage(255);
		            }
		            LibLog.e(TAG, "progressRTData()-[" + uid + "]插座已经读完tablesMap[" + tablesMap + "]");
		            return 0;
		        }
		    }
		    LibLog.d(TAG, "progressRTData()-发送延迟消息监听包丢失");
		    // Each received packet pushes the loss check 1500 ms further out, because
		    // sendEmptyMessageDelayed does not replace an earlier queued message 9.
		    handler.sendEmptyMessageDelayed(9, 1500L);
		}
		LibLog.d(TAG, "end progressRTData(" + uid + ")");
        }
        return -1;
    }

    /**
     * Sends one full-table read per tablesMap entry, passing the version held under key 0 and 0, 0
     * as the last two arguments. checkLosePackets passes the same 0, 0 when it re-reads a whole
     * table.
     */
    public static void rtTable(Context context, Map<Integer, HashMap<Integer, Integer>> tablesMap, String uid, int model) {
        int sessionId = WiwoGlobal.getSessionId(context);
        // 拆解map将数据以包为单位发送出去
        for (Iterator<Map.Entry<Integer, HashMap<Integer, Integer>>> iterator = tablesMap.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry<Integer, HashMap<Integer, Integer>> entry = iterator.next();
            int tableNo = entry.getKey();
            HashMap<Integer, Integer> packetsMap = entry.getValue();
            byte[] rtCmd = CmdManage.getReadTableCmd(uid, sessionId, tableNo,
                    packetsMap.get(0), 0, 0);
            int sendRet = WiwoSocket.mSend(context, rtCmd, uid);
            // A non-zero result from mSend is treated as failure; the command is retried once and
            // the second result is not checked.
            if (sendRet != 0) {
		    // 发送失败再发一次
		    sendRet = WiwoSocket.mSend(context, rtCmd, uid);
            }
        }
    }

    /**
     * Records begin at offset 28. Each record holds a length field that excludes its own 2 bytes,
     * a 2-byte record ID, the table number and the table version. A table gets an entry holding
     * its new version under key 0 when no local version exists or the local version differs. Table
     * 4 is always added afterwards with version 0. The reads are then sent, and loss-check and
     * read timers are started.
     */
    public static void progressVersionTable(Context context, Handler handler, byte[] buf, String uid, int packageLen,
            Map<Integer, HashMap<Integer, Integer>> tablesMap) {
        LibLog.d(TAG, "start progressVersionTables");
        VersionDao outletVersionDao = new VersionDao(context);
        List<Version> outletVersions = outletVersionDao.queryVerionByUid(uid);
        Map<Integer, Integer> versionMap = new HashMap<Integer, Integer>();
        for (Version outletVersion : outletVersions) {
            versionMap.put(outletVersion.getTableNo(), outletVersion.getTableVersion());
        }

        int tableNo2;
        int tableNum = 0;
        int offset = 28;
        byte[] data = buf;
        HashMap<Integer, Integer> packetsMap = null;
        boolean timingVersionReturn = false;
        // The offset + 8 bound keeps the four 2-byte fields of a record inside the buffer.
        while (packageLen > offset && offset + 8 <= data.length) {
            int recordLength = StringUtil.byte2Int2(data, offset) + 2;
            if (recordLength <= 0) {
                break;
            }
            offset += 2;// 表记录长度

            offset += 2;// 表记录ID

            tableNo2 = StringUtil.byte2Int2(data, offset);
            offset += 2;

            int tableVersion2 = StringUtil.byte2Int2(data, offset);
            offset += 2;

            LibLog.d(TAG, "progressVersionTable()-tableNo2=" + tableNo2 + ",插座版本=" + tableVersion2 + ",手机版本="
                    + versionMap.get(tableNo2));

            tableNum++;
            // The next record is found by multiplying, so every record is assumed to have the
            // current record's length. Example: a length field of 6 gives recordLength 8, so the
            // second record starts at 36.
            offset = 28 + tableNum * recordLength;
            if (tableNo2 != 1) {
		    // 判断是否为定时表的版本
		    if (tableNo2 == 3) {
		        // Tracks whether the device listed the timing table at all; if it is absent, local
		        // timings for this uid are deleted after the loop.
		        timingVersionReturn = true;
		    }

		    if (versionMap.get(tableNo2) == null || versionMap.get(tableNo2) != tableVersion2) {
		        LibLog.e(TAG, "要读取[" + uid + "]插座下[ " + tableNo2 + " ]表,[" + tableVersion2 + "]版本");
		        LibLog.d(TAG, "tablesMap=" + tablesMap + ",packetsMap=" + packetsMap);
		        if (tablesMap == null) {
		            tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
		        }
		        packetsMap = tablesMap.get(tableNo2);
		        if (packetsMap == null) {
		            packetsMap = new HashMap<Integer, Integer>();
		        }
		        packetsMap.put(0, tableVersion2);
		        tablesMap.put(tableNo2, packetsMap);

		        // 定时表版本有变化时，删除该插座下的定时t_timing表信息
		        if (tableNo2 == 3) {
		            LibLog.d(TAG, "删除[" + uid + "]插座的定时数据");
		            TimingDao timingDao = new TimingDao(context);
		            timingDao.delAllTimingsByUid(uid);
		        }
		    }
            }
        }
        if (!timingVersionReturn) {
		// 删除该插座下的定时t_timing表信息
		LibLog.d(TAG, "删除[" + uid + "]插座的定时数据");
		TimingDao timingDao = new TimingDao(context);
		timingDao.delAllTimingsByUid(uid);
        }
        if (tablesMap == null) {
		tablesMap = new HashMap<Integer, HashMap<Integer, Integer>>();
		packetsMap = new HashMap<Integer, Integer>();
        }
        // 将网关表也放入读表记录中
        packetsMap = new HashMap<Integer, Integer>();
        packetsMap.put(0, 0);
        tablesMap.put(4, packetsMap);

        // 版本表不读取
        if (tablesMap.containsKey(1)) {
            // Table 1 is removed so that rtTable never requests the version table itself.
            tablesMap.remove(1);
        }
        LibLog.e(TAG, "tablesMap=" + tablesMap);
        handler.removeMessages(7);
        // 清空version
        outletVersions.clear();
        versionMap.clear();

        // 移除之前的丢包检测和读表延时消息
        handler.removeMessages(9);
        handler.removeMessages(151);

        // The table reads are sent before the 1500 ms loss check and the 4000 ms message 151 are
        // queued.
        rtTable(context, tablesMap, uid, SocketModelCahce.getModel(context, uid));

        // 检测丢包的延时
        handler.sendEmptyMessageDelayed(9, 1500L);
        // 发送读表的时间
        handler.sendEmptyMessageDelayed(151, 4000L);
        LibLog.d(TAG, "end progressVersionTables");
    }

    /**
     * 解析定时表内容
     * 
     * @param context
     * @param data
     * @param uid
     * @param packageLen
     */
    public static void progressTiming(Context context, byte data[], String uid, int packageLen) {
        LibLog.d(TAG, "start progressTiming()-uid[" + uid + "]," + "packageLen[" + packageLen + "]");

        int offset = 28;
        int recordStart = 28;
        List<Timing> timings = new ArrayList<Timing>();
        // Each record starts with a length field that excludes its own 2 bytes. A recordLength of
        // at most 30 selects the short layout: 2 length, 2 timing number, 16 name, 2 data, 2 year,
        // then six single bytes from month to week, 30 bytes in all. Longer records carry device
        // fields in place of the 2 data bytes.
        while (packageLen > offset) {

            int recordLength = StringUtil.byte2Int2(data, offset) + 2;
            if (recordLength <= 0) {
                break;
            }
            offset += 2;// 记录长度

            int timingNo = StringUtil.byte2Int2(data, offset);
            offset += 2;// 定时编号

            byte[] timingNameBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                timingNameBytes[i] = data[offset + i];
            }
            String timingName = Tools.bytesToString(timingNameBytes);
            offset += timingNameBytes.length;// 定时名称

            boolean isSocket = false;// 是否是插座
            if (recordLength <= 30) {
                isSocket = true;
            }
            int sockeData = -1;
            if (isSocket) {
                sockeData = StringUtil.byte2Int2(data, offset);
                offset += 2;
            }
            LibLog.i(TAG, "progressTiming()-uid[" + uid + "],aRecordLen[" + recordLength + "],timingNo["
                    + timingNo + "],isSocket[" + isSocket + "]");

            int year = StringUtil.byte2Int2(data, offset);
            offset += 2;// 年

            int month = data[offset] & 0xff;
            offset += 1;// 月

            int day = data[offset] & 0xff;
            offset += 1;// 日

            int hour = data[offset] & 0xff;
            offset += 1;// 时

            int minute = data[offset] & 0xff;
            offset += 1;// 分

            int second = data[offset] & 0xff;
            offset += 1;// 秒

            int week = data[offset] & 0xff;
            offset += 1;// 周

            Timing timing = new Timing();

            // For long records, a non-zero task type means an 8-byte command string and a
            // length-prefixed IR code, which is skipped. A zero task type means a command byte,
            // one data byte and a 4-byte rfid.
            if (!isSocket) {
                long deviceNo = StringUtil.bytes2Long(data, offset);
                offset += 4;// 设备编号

                int activeFlag = data[offset] & 0xff;
                offset += 1;// 活动标识

                int taskType = data[offset] & 0xff;
                offset += 1;// 任务类型

                LibLog.d(TAG, "progressTiming()-uid[" + uid + "],deviceNo[" + deviceNo + "],activeFlag[" + activeFlag
                        + "],taskType[" + taskType + "]");

                timing.setDeviceIndex((int) deviceNo);
                timing.setActiveFlag(activeFlag);

                if (taskType != 0) {
                    byte[] controlCommandBytes = new byte[8];
                    for (int i = 0; i < controlCommandBytes.length; i++) {
                        controlCommandBytes[i] = data[offset + i];
                    }
                    String controlCommand = Tools.bytesToString(controlCommandBytes);
                    offset += 8;// 控制命令

                    int irLen = StringUtil.byte2Int2(data, offset);
                    offset += 2;// IR码长
                    offset += irLen;// IR码
                    LibLog.d(TAG, "progressTiming()-uid[" + uid + "],controlCommand[" + controlCommand + "],irLen[" + irLen
                            + "],position[" + offset + "]");
                    timing.setCommand(controlCommand);
                } else {
                    int cmd = data[offset] & 0xff;
                    offset += 1;// 控制命令

                    int data1 = data[offset] & 0xff;
                    offset += 1;// 控制数据1

                    long rfid = StringUtil.bytes2Long(data, offset);
                    offset += 4;// rfid

                    timing.setCommand(cmd + "");
                    timing.setData(data1);
                    timing.setRfid((int) rfid);
                }
            } else {
                timing.setCommand(sockeData + "");
            }
            // 记录长度可变，按累计长度定位下一条记录
            recordStart += recordLength;
            offset = recordStart;

            timing.setTimingNo(timingNo);
            timing.setName(timingName);

            timing.setYear(year);
            timing.setMonth(month);
            timing.setDay(day);
            timing.setHour(hour);
            timing.setMinute(minute);
            timing.setSecond(second);

            timing.setWeek(week);
            timing.setUid(uid);
            // 转换为本地时区
            timing = TimingUtil.adjustTimeToLocal(timing);
            timings.add(timing);
            LibLog.i(TAG, " progressTiming(" + offset + ")-timing=" + timing);
        }

        // All timings in the packet are inserted in one call, after each has been converted to
        // local time by TimingUtil.
        TimingDao timingDao = new TimingDao(context);
        timingDao.insTimings(timings);
        timings.clear();
        LibLog.d(TAG, "end progressTiming");
    }

    /**
     * Decodes fixed-position gateway records from offset 28. The fields read before the optional
     * countdown block take 136 bytes. The uid parameter is overwritten by each record's uid, and
     * each record updates the stored gateway with that uid.
     */
    public static void progressGateway(Context context, byte[] data, String uid, int packageLen) {
        LibLog.d(TAG, "start progressGateway()-uid[" + uid + "]");

        int offset = 28;
        int outletNo = 0;

        while (packageLen > offset) {

            int recordLength = StringUtil.byte2Int2(data, offset) + 2;
            if (recordLength <= 0) {
                break;
            }
            offset += 2;// 记录长度
            int index = StringUtil.byte2Int2(data, offset);
            offset += 2;// 记录标号
            int versionID = StringUtil.byte2Int2(data, offset);
            offset += 2;// 版本号
            uid = StringUtil.bytesToHexString(data, offset, 12).trim();
            offset += 12;// uid
            String localPassword = StringUtil.bytesToHexString(data, offset, 12).trim();
            offset += 12;// 本地密码

            // This call passes 12 before offset, which is the reverse of the bytesToHexString
            // calls above it.
            String remotePassword = StringUtil.bytesToString(data, 12, offset).trim();
            offset += 12;// 远程密码

            int sgn = 0;

            byte[] outletName = new byte[16];
            for (int i2 = 0; i2 < 16; i2++) {
                outletName[i2] = data[offset + i2];
                if ((outletName[i2] & 0xff) == 255) {
                    sgn++;
                }
            }
            String name = Tools.bytesToString(outletName).trim();
            // 名字字节全为0xff时视为没有名字
            if (outletName.length == sgn) {
                name = "";
            }
            offset += 16;// 插座名称

            int operateType = StringUtil.byte2Int2(data, offset);
            offset += 2;// 操作类型

            int hardwareVersion = StringUtil.bytes2Int2(data, offset);
            offset += 4;// 硬件版本

            int firmwareVersion = StringUtil.bytes2Int2(data, offset);
            offset += 4;// 固件版本

            int CC3000FirmwareVersion = StringUtil.bytes2Int2(data, offset);
            offset += 4;// CC3000固件版本号

            int staticServerPort = StringUtil.byte2Int2(data, offset);
            offset += 2;// 静态服务器端口

            String staticServerIP = StringUtil.bytesToHexString(data, offset, 4);
            offset += 4;// 静态服务器IP

            int domainServerPort = StringUtil.byte2Int2(data, offset);
            offset += 2;// 域名服务器端口

            byte[] domainNameBytes = new byte[40];
            for (int i2 = 0; i2 < domainNameBytes.length; i2++) {
                domainNameBytes[i2] = data[offset + i2];
            }
            String domainName = Tools.bytesToString(domainNameBytes).trim();
            offset += 40;// 域名字符串

            String localStaticIP = StringUtil.bytesToHexString(data, offset, 4);
            offset += 4;// 本地静态IP

            String localGateway = StringUtil.bytesToHexString(data, offset, 4);
            offset += 4;// 本地网关

            String localNetMask = StringUtil.bytesToHexString(data, offset, 4);
            offset += 4;// 本地掩码

            int DST = data[offset] & 0xff;
            offset++;// 夏令时

            int discoverMode = data[offset] & 0xff;
            offset++;// 探测模式

            int timeZoneSet = data[offset] & 0xff;
            offset++;// 是否有时区设置

            int timeZone = data[offset] & 0xff;
            offset++;// 时区

            Gateway gateway = new Gateway();
            GatewayDao gatewayDao = new GatewayDao(context);
            Gateway socket = gatewayDao.queryGatewayByUid(uid);
            // Lookup uses the uid from the record; a record for an unknown uid stops the loop, so
            // no later records in the packet are stored.
            if (socket == null) {
                break;
            }
            String model = socket.getModel();
            if (model != null) {
                int deviceType = AppTool.getDeviceVersion(model);
                LibLog.e(TAG, "progressGateway()-uid[" + uid + "]版本[" + deviceType + "],model:" + model);

                // The countdown type, command and seconds are read only when the stored model
                // yields a device version above 0, the product is 0 and bytes remain past offset.
                // Otherwise those gateway fields are left unset.
                if (deviceType > 0 && data.length > offset + 1) {
		        // 只有新版插座才可读
		        int product = AppTool.obtainProduct(model);
		        if (product == 0) {
		            // 倒计时
		            int countdownType = data[offset] & 0xff;
		            offset += 1;
		            int command = data[offset] & 0xff;
		            offset += 1;
		            int second = StringUtil.byte2Int2(data, offset);
		            offset += 2;
		            gateway.setCountdownType(countdownType);
		            gateway.setCommand(command);
		            gateway.setSecond(second);
		        }
		    }
            }
            outletNo++;
            // As in the version table, the next record is located by assuming every record has the
            // current record's length.
            offset = 28 + outletNo * recordLength;

            gateway.setGatewayIndex(index);
            gateway.setVersionID(versionID);
            gateway.setUid(uid);
            gateway.setLocalPassword(localPassword);
            gateway.setRemotePassword(remotePassword);
            gateway.setName(name);
            gateway.setOperateType(operateType);
            gateway.setHardwVersion(hardwareVersion);
            gateway.setFirmwareVersion(firmwareVersion);
            gateway.setCC3000FirmwareVersion(CC3000FirmwareVersion);
            gateway.setStaticServerPort(staticServerPort);
            gateway.setStaticServerIP(staticServerIP);
            gateway.setDomainServerPort(domainServerPort);
            gateway.setDomainName(domainName);
            gateway.setLocalStaticIP(localStaticIP);
            gateway.setLocalGateway(localGateway);
            gateway.setLocalNetMask(localNetMask);
            gateway.setDST(DST);
            gateway.setDiscoverMode(discoverMode);
            gateway.setTimeZoneSet(timeZoneSet);
            gateway.setTimeZone(timeZone);
            LibLog.d(TAG, "progressGateway()-接收到的插座：gateway=" + gateway);
            gatewayDao = new GatewayDao(context);
            gatewayDao.updGateway(gateway);
        }
        LibLog.d(TAG, "end progressGateway()-uid[" + uid + "]");
    }

    /**
     * Re-requests missing packets for each table. When the last packet is known, gaps from 1 up to
     * it are re-read with the stored version. When only the version entry exists, the whole table
     * is re-read. Otherwise gaps below the highest packet received are re-read with version 0, and
     * the next packet is requested too. Example: keys {0,1,3} request packets 2 and 4. Message 9
     * is then re-armed.
     */
    public static void checkLosePackets(Context context, HashMap<Integer, HashMap<Integer, Integer>> tablesMap,
            Handler handler, String uid) {
        LibLog.d(TAG, "start reReadLosePackets()");
        LibLog.d(TAG, "tablesMap=" + tablesMap);
        int sessionId = WiwoGlobal.getSessionId(context);
        Iterator<Map.Entry<Integer, HashMap<Integer, Integer>>> iterator = tablesMap.entrySet().iterator();

        Map.Entry<Integer, HashMap<Integer, Integer>> entry;
        int tableNo;
        HashMap<Integer, Integer> packetsMap;
        byte[] rtCmd;

        while (iterator.hasNext()) {
            entry = iterator.next();
            tableNo = entry.getKey();
            packetsMap = entry.getValue();
            LibLog.i(TAG, "[" + uid + "]插座的[" + tableNo + "]表的的包packetsMap=" + packetsMap);
            if (packetsMap.containsKey(-1)) {
                // 最大包
                int num2 = packetsMap.get(-1);
                // The bound excludes the last packet itself, since key -1 is only set when that
                // packet arrived.
                for (int i = 1; i < num2; i++) {
                    if (!packetsMap.containsKey(i)) {
                        LibLog.e(TAG, "[" + uid + "]插座下[" + tableNo + "]表下的[" + i + "]包丢失，重新读取该包");
                        rtCmd = CmdManage.getReadTableCmd(uid, sessionId, tableNo,
                                packetsMap.get(0).intValue(), 1, i);
                        WiwoSocket.mSend(context, rtCmd, uid);
                    }
                }
                continue;
            }
            if (packetsMap.containsKey(0) && packetsMap.size() == 1) {// 没有一个包到的时候
                LibLog.e(TAG, "[" + uid + "]插座下[" + tableNo + "]表所有包丢失，重新读取该表");
                rtCmd = CmdManage.getReadTableCmd(uid, sessionId, tableNo,
                        packetsMap.get(0).intValue(), 0, 0);
                WiwoSocket.mSend(context, rtCmd, uid);
                continue;
            }
            // Without key 0 there is no version to send, so the table is skipped and only logged.
            if (!packetsMap.containsKey(0)) {
                LibLog.e(TAG, "系统错误");
                continue;
            }

            int num2 = getMapMaxValue(packetsMap);
            for (int i = 1; i < num2; i++) {
                if (!packetsMap.containsKey(i)) {
                    LibLog.e(TAG, "[" + uid + "]插座下[" + tableNo + "]表下的[" + i + "]包丢失，重新读取该包");
                    rtCmd = CmdManage.getReadTableCmd(uid, sessionId, tableNo, 0, 1, i);
                    WiwoSocket.mSend(context, rtCmd, uid);
                }
            }
            rtCmd = CmdManage.getReadTableCmd(uid, sessionId, tableNo, 0, 1, num2 + 1);
            WiwoSocket.mSend(context, rtCmd, uid);
        }
        handler.removeMessages(9);
        handler.sendEmptyMessageDelayed(9, 1500L);

        LibLog.d(TAG, "end reReadLosePackets()");
    }

    /**
     * Counts tables whose last-packet entry equals their received-packet count, and returns true
     * as soon as that count reaches the number of tables. An empty map never enters the loop and
     * returns false.
     */
    public static boolean isFinish(Map<Integer, HashMap<Integer, Integer>> tablesMap) {
        int finishNum = 0;
        for (Map.Entry<Integer, HashMap<Integer, Integer>> entry : tablesMap.entrySet()) {
            HashMap<Integer, Integer> packetsMap = entry.getValue();
            if (packetsMap.containsKey(-1) && packetsMap.containsKey(0)
                    && packetsMap.get(-1) == packetsMap.size() - 2) {
                // 一个表读完以后，该表最大包号与该表下的size-2值相同
                finishNum++;
            }
            // 已经读完所有表了
            if (finishNum == tablesMap.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the largest value among packet entries, skipping the version (key 0) and last-packet
     * (key -1) entries; returns 0 when no packet has arrived.
     */
    private static int getMapMaxValue(Map<Integer, Integer> map) {
        int max = 0;
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            int key = entry.getKey();
            if (key != -1 && key != 0 && entry.getValue() > max) {
                max = entry.getValue();
            }
        }
        return max;
    }

}
