/*
 * Parses binary infrared code data made of back-to-back variable-length records, each holding its
 * total byte length in a two-byte field at offset 4. Air-conditioner records (device type 5) are
 * keyed by a command string built from the power, mode, temperature, wind and wind-direction bytes
 * at offsets 18 to 22. TV records (type 6) are keyed by the command that
 * CommandUtil.tvKeynum2Command gives for the item index at offset 14, and carry a flag byte at
 * offset 18. The public methods read a file from the directory InfraredHelper supplies. They fill
 * caller maps from command to record bytes, build Infrared lists for a Device, find the record
 * matching one command, or split raw data into records. Every scan goes through readRecordLength
 * and stops at the first record whose length field is too short or runs past the data.
 */
package com.zenlavex.lib.wiwo.infrared;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.util.CommandUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：解析红外命令
 */
public class ParseCommand {
    private static final String TAG = "ParseCommand";
    /** 命令长度字段结束位置 */
    private static final int LENGTH_FIELD_END = 6;
    /** 空调命令中读取到的最后一个字段(风向)之后的位置 */
    private static final int AIR_RECORD_MIN_LENGTH = 23;
    /** 电视命令中读取到的最后一个字段(RESERVED0)之后的位置 */
    private static final int TV_RECORD_MIN_LENGTH = 19;

    /**
     * 读取从startPos开始的命令的长度,长度不足minLength或超出数据范围时返回-1
     */
    private static int readRecordLength(byte[] data, int startPos, int minLength) {
        // The bytes startPos to startPos+5 must exist before the two-byte length at startPos+4 can
        // be read; for example, 10 bytes with startPos 5 leave only 5, so the result is -1.
        if (startPos < 0 || data.length - startPos < LENGTH_FIELD_END) {
            return -1;
        }
        int length = StringUtil.byte2Int2(data, startPos + 4);
        // The length counts the whole record from startPos, so the upper bound keeps every later
        // slice inside data, and the lower bound guarantees the fixed-offset fields a caller reads
        // exist; for example, with 50 bytes, a record at 25 claiming 30 exceeds the 25 remaining
        // and gives -1.
        if (length < minLength || length > data.length - startPos) {
            return -1;
        }
        return length;
    }

    /**
     * 解析得到相应的红外码
     *
     * @param command 红外码命令,下标1为开关,下标2为模式,下标3为风速,下标4为风向,下标5起为温度
     */
    public static byte[] parseAirCommand(String command, byte[] buff) throws Exception {
        // Stays null when command or buff is null or empty, when no record matches, or when a bad
        // length ends the scan first.
        byte[] ir = null;
        if (command != null && buff != null && buff.length > 0) {
            // Fixed character positions: "2102325" gives power 1, mode 0, wind 2, wind direction 3
            // and temperature 25, the same layout saveAirInfraredsToMap builds; a command shorter
            // than six characters or containing non-digits throws out of this method.
            int mPower = Integer.valueOf(command.substring(1, 2));
            int mMode = Integer.valueOf(command.substring(2, 3));
            int mTemp = Integer.valueOf(command.substring(5));

            int mWind = Integer.valueOf(command.substring(3, 4));
            int mWindDir = Integer.valueOf(command.substring(4, 5));

            int allLenght = buff.length;
            LibLog.i(TAG, "parseAirCommand()-mPower[" + mPower + "],mMode[" + mMode
                    + "],mTemp[" + mTemp + "],mWind["
                    + mWind + ",mWindDir[" + mWindDir + "],allLenght[" + allLenght + "]");
            int position = 0;
            while (position < allLenght) {
                int startPos = position;
                LibLog.d(TAG, "parseAirCommand()-position[" + position + "],startPos[" + startPos + "]");
                // position is now startPos+4; adding 14 below moves it to offset 18, the power
                // byte.
                position += 4;
                int length = readRecordLength(buff, startPos, AIR_RECORD_MIN_LENGTH);// 读取此条命令的长度
                if (length < 0) {
                    LibLog.e(TAG, "parseAirCommand()-invalid length at [" + startPos + "]");
                    break;
                }

                position += 14;// 跳到开关状态字段

                byte[] bs = new byte[length];

                // Masking gives 0 to 255 so the bytes compare with the parsed digits; the minimum
                // length of 23 guarantees offsets 18 to 22 lie inside this record.
                int power = buff[position++] & 0xFF;
                int mode = buff[position++] & 0xFF;
                int temp = buff[position++] & 0xFF;
                int wind = buff[position++] & 0xFF;
                int windDir = buff[position++] & 0xFF;

                LibLog.d(TAG, "parseAirCommand()-length["
                        + length + "],power[" + power + "],mode[" + mode + "],"
                        + "temp[" + temp + "],wind[" + wind + ",windDir[" + windDir + "]");
                String inputByte = "";
                // Hex-encodes the whole record from its first header byte, for the log and for the
                // conversion back to bytes when it matches.
                for (int i = startPos; i < (startPos + length); i++) {
                    String str = Integer.toHexString(buff[i] & 0xFF).toUpperCase();
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    inputByte += str;
                }
                LibLog.i(TAG, "parseAirCommand()-解析得到的红外码:" + inputByte);

                // The first matching record wins; later records with the same settings are never
                // examined.
                if (power == mPower && mode == mMode && temp == mTemp && wind == mWind && windDir == mWindDir) {
                    ir = StringUtil.hexStringToBytes(inputByte);
                    LibLog.i(TAG, "parseAirCommand()-------------ir[" + ir + "]");
                    break;
                }
                // The next record starts right after this one, whatever position the field reads
                // stopped at.
                position = startPos + length;
                LibLog.d(TAG, "parseAirCommand()-position[" + position + "]");
            }
        }
        return ir;
    }


    /**
     * 解析红外码
     *
     * @param infraredCode 红外码，文件
     * @param device       设备
     */
    private static List<Infrared> parseAirInfrareds(Context context, byte[] infraredCode,
                                                    Device device) throws Exception {
        LibLog.d(TAG, "parseAirInfrareds()-start");
        // Returns null rather than an empty list when the device or data is missing.
        if (device == null || infraredCode == null || infraredCode.length <= 0) {
            LibLog.d(TAG, "parseAirInfrareds()-end");
            return null;
        }
        int allLenght = infraredCode.length;
        int index = 0;
        int position = 0;
        int startPos = 0;
        // Records get irIndex values base+0, base+1 and so on, in file order.
        int irIndex = Tools.getIndex();
        int deviceIndex = device.getDeviceIndex();
        String uid = device.getUid();
        int rfid = device.getRfid();
        List<Infrared> infrareds = new ArrayList<Infrared>();
        StringBuffer sbCommand = new StringBuffer();
        while (position < allLenght) {
            startPos = position;
            position += 4;
            int length = readRecordLength(infraredCode, startPos, AIR_RECORD_MIN_LENGTH);// 读取此条命令的长度
            if (length < 0) {
                LibLog.e(TAG, "parseAirInfrareds()-invalid length at [" + startPos + "]");
                break;
            }

            position += 14;// 跳到开关状态字段
            byte[] bs = new byte[length];

            int power = infraredCode[position++] & 0XFF;
            int mode = infraredCode[position++] & 0XFF;
            int temp = infraredCode[position++] & 0XFF;
            int wind = infraredCode[position++] & 0XFF;
            int windDir = infraredCode[position++] & 0XFF;

            // The buffer is reused, so it is reset for each record. Temperature goes last although
            // it is stored before wind: bytes 1, 0, 25, 2, 3 give "2102325". parseAirCommand can
            // read this back by position only when the first four values are single digits.
            sbCommand.setLength(0);
            sbCommand.append("2");
            sbCommand.append(power);// 开关
            sbCommand.append(mode);// 模式
            sbCommand.append(wind);// 风速
            sbCommand.append(windDir);// 风向
            sbCommand.append(temp);// 温度

            String command = sbCommand.toString();
            // The stored code is the whole record, header included.
            byte[] ir = Arrays.copyOfRange(infraredCode, startPos, startPos + length);

            Infrared infrared = new Infrared();
            infrared.setCommand(command);
            infrared.setDeviceIndex(deviceIndex);
            infrared.setIr(ir);
            infrared.setLength(ir == null ? 0 : ir.length);
            infrared.setIrIndex(irIndex + index);
            infrared.setRfid(rfid);
            infrared.setUid(uid);
            infrareds.add(infrared);

            index++;
            // Skips any bytes of the record beyond offset 22.
            position = startPos + length;// 此条命令的下一个命令起始位置
        }
        LibLog.d(TAG, "parseInfrareds()-end");
        return infrareds;
    }


    /**
     * 解析红外码
     *
     * @param infraredCode 红外码，文件
     * @param device       设备
     */
    private static List<Infrared> parseTvInfrareds(Context context, byte[] infraredCode,
                                                   Device device) throws Exception {
        // infraredCode and device must be non-null; unlike parseAirInfrareds there is no guard
        // here.
        int allLenght = infraredCode.length;
        int index = 0;
        int position = 0;
        int startPos = 0;
        int deviceIndex = device.getDeviceIndex();
        String uid = device.getUid();
        int rfId = device.getRfid();
        List<Infrared> infrareds = new ArrayList<Infrared>();
        int irIndex = Tools.getIndex();
        // turnStatus becomes 1 once any added record has a nonzero flag byte, and ends up copied
        // into every record.
        int turnStatus = 0;
        while (position < allLenght) {
            startPos = position;
            position += 4;
            int packLen = readRecordLength(infraredCode, startPos, TV_RECORD_MIN_LENGTH);// 读取此条命令的长度
            if (packLen < 0) {
                LibLog.e(TAG, "parseTvInfrareds()-invalid length at [" + startPos + "]");
                break;
            }

            // Offsets from startPos: TV_INDEX is read at 12 and 13, ITEM_INDEX at 14 and 15, and
            // the flag byte at 18; the minimum of 19 keeps all of them inside the record.
            position += 6;
            position += 2;// TV_INDEX_INDEX
            int TV_INDEX = StringUtil.byte2Int2(infraredCode, position);
            position += 2;// ITEM_INDEX
            int ITEM_INDEX = StringUtil.byte2Int2(infraredCode, position);
            position += 2;// GROUP_INDEX
            position += 2;// RESERVED0
            // Read as a signed byte, but it is only ever compared with zero.
            int RESERVED0 = infraredCode[position++];
            position += 1;// RESERVED1

            // position now points at the record end, so the slice position - packLen to position
            // below is the whole record.
            position = startPos + packLen;// 此条命令的下一个命令起始位置
            startPos = position;
            // index is increased before it is used, so the first record gets irIndex+1 (the air
            // list starts at +0); records without a command still use up a number.
            index++;

            String command = CommandUtil.tvKeynum2Command(ITEM_INDEX);
            LibLog.i(TAG, "saveTvinfraredsToMap()-TV_INDEX=" + TV_INDEX + ",ITEM_INDEX="
                    + ITEM_INDEX + ",command=" + command + ",position=" + position + ",startPos=" + startPos);
            // Item numbers with no mapped command are logged and left out of the list.
            if (command != null) {
                byte[] ir = Arrays.copyOfRange(infraredCode, position - packLen, position);

                Infrared infrared = new Infrared();
                infrared.setCommand(command);
                infrared.setDeviceIndex(deviceIndex);
                infrared.setIr(ir);
                infrared.setLength(ir == null ? 0 : ir.length);
                infrared.setIrIndex(irIndex + index);
                infrared.setRfid(rfId);
                infrared.setUid(uid);
                infrared.setTurn(turnStatus);
                infrared.setPreviousStatus(0);

                // Each record's turnStatus reflects only its own flag byte; its turn value is
                // settled after the loop.
                infrared.setTurnStatus(RESERVED0 == 0 ? 0 : 1);
                if(RESERVED0!=0){
                    turnStatus = 1;
                }
                infrareds.add(infrared);

                LibLog.d(TAG, "saveTvinfraredsToMap()-command=" + command + ",ir="
                        + StringUtil.bytes2HexString(ir));
            } else {
                LibLog.e(TAG, "saveTvinfraredsToMap()-command为空");
            }
        }
        // Example: flags 0, 0, 5 give turnStatus 0, 0, 1, and every record gets turn 1; with no
        // nonzero flag, all keep turn 0.
        if (turnStatus != 0 && !infrareds.isEmpty()) {
            for (Infrared infrared : infrareds) {
                infrared.setTurn(turnStatus);
            }
        }
        return infrareds;
    }



    /**
     * 解析红外码,保存到map中.
     *
     * @param infraredCode 红外码
     * @param irMaps       保存红外码的map
     */
    private static void saveInfraredsToMap(int deviceType, byte[] infraredCode,
                                           Map<String, byte[]> irMaps) throws Exception {
        LibLog.d(TAG, "saveInfraredsToMap()-start");
        // A null infraredCode or irMaps leaves the map untouched.
        if (infraredCode == null || irMaps == null) {
            LibLog.e(TAG, "saveInfraredsToMap()-end");
            return;
        }
        // The map is cleared first, so afterwards it holds only entries from this data.
        if(irMaps.size()>0){
            irMaps.clear();
        }
        // Any type other than 5 or 6 leaves the map empty after the clear.
        switch (deviceType) {
            case 5:// 空调
                saveAirInfraredsToMap(infraredCode, irMaps);
                break;
            case 6:// 电视
                saveTvinfraredsToMap(infraredCode, irMaps);
                break;
        }
        LibLog.d(TAG, "saveInfraredsToMap()-end");
    }


    /**
     * 解析红外码,保存到map中.
     *
     * @param infraredCode 红外码
     * @param irMaps       保存红外码的map
     */
    private static void saveAirInfraredsToMap(byte[] infraredCode,
                                              Map<String, byte[]> irMaps) throws Exception {
        // Uses the same record walk and command format as parseAirInfrareds.
        int allLenght = infraredCode.length;
        int position = 0;
        int startPos = 0;
        StringBuffer sbCommand = new StringBuffer();
        while (position < allLenght) {
            startPos = position;
            position += 4;
            int length = readRecordLength(infraredCode, startPos, AIR_RECORD_MIN_LENGTH);// 读取此条命令的长度
            if (length < 0) {
                LibLog.e(TAG, "saveAirInfraredsToMap()-invalid length at [" + startPos + "]");
                break;
            }

            position += 14;// 跳到开关状态字段
            byte[] bs = new byte[length];

            int power = infraredCode[position++] & 0XFF;
            int mode = infraredCode[position++] & 0XFF;
            int temp = infraredCode[position++] & 0XFF;
            int wind = infraredCode[position++] & 0XFF;
            int windDir = infraredCode[position++] & 0XFF;

            sbCommand.setLength(0);
            sbCommand.append("2");
            sbCommand.append(power);// 开关
            sbCommand.append(mode);// 模式
            sbCommand.append(wind);// 风速
            sbCommand.append(windDir);// 风向
            sbCommand.append(temp);// 温度

            String command = sbCommand.toString();
            byte[] ir = Arrays.copyOfRange(infraredCode, startPos,
                    startPos + length);
            // A later record with the same command replaces the earlier entry.
            irMaps.put(command,ir);
            position = startPos + length;// 此条命令的下一个命令起始位置

            LibLog.d(TAG, "saveInfraredsToSQLite()-command["
                    + command + "],ir[" + StringUtil.bytesToHexString(ir) + "]");
        }
    }

    /**
     * 解析红外码,保存到map中.
     *
     * @param infraredCode 红外码
     * @param irMaps       保存红外码的map
     */
    private static void saveTvinfraredsToMap(byte[] infraredCode,
                                             Map<String, byte[]> irMaps) throws Exception {
        int allLenght = infraredCode.length;
        int position = 0;
        int startPos = 0;
        // Records with a nonzero flag byte go into this local map, which is only logged.
        Map<String,byte[]> turnIrsMap = new HashMap<String, byte[]>();
        while (position < allLenght) {
            startPos = position;
            position += 4;
            int packLen = readRecordLength(infraredCode, startPos, TV_RECORD_MIN_LENGTH);// 读取此条命令的长度
            if (packLen < 0) {
                LibLog.e(TAG, "saveTvinfraredsToMap()-invalid length at [" + startPos + "]");
                break;
            }

            position += 6;
            position += 2;// TV_INDEX_INDEX
            int TV_INDEX = StringUtil.byte2Int2(infraredCode, position);
            position += 2;// ITEM_INDEX
            int ITEM_INDEX = StringUtil.byte2Int2(infraredCode, position);
            position += 2;// GROUP_INDEX
            position += 2;// RESERVED0
            int RESERVED0 = infraredCode[position++];
            position += 1;// RESERVED1

            position = startPos + packLen;// 此条命令的下一个命令起始位置
            startPos = position;

            String command = CommandUtil.tvKeynum2Command(ITEM_INDEX);
            LibLog.i(TAG, "saveTvinfraredsToMap()-TV_INDEX="+TV_INDEX+",ITEM_INDEX="
                    +ITEM_INDEX+",command="+command+",position="+position+",startPos="+startPos);
            if (command != null) {
                byte[] ir = Arrays.copyOfRange(infraredCode, position - packLen, position);
                // Only records whose flag byte is zero reach irMaps; a later record with the same
                // command replaces the earlier one.
                if(RESERVED0==0){
                    irMaps.put(command, ir);
                }else{
                    turnIrsMap.put(command, ir);
                }
                LibLog.d(TAG, "saveTvinfraredsToMap()-command=" + command + ",ir="
                        + StringUtil.bytes2HexString(ir));
            } else {
                LibLog.e(TAG, "saveTvinfraredsToMap()-command为空");
            }
        }
        LibLog.i(TAG, "saveTvinfraredsToMap()-irMaps="+irMaps);
        LibLog.d(TAG, "saveTvinfraredsToMap()-turnIrsMap="+turnIrsMap);
    }


    /**
     * 解析红外码,保存到map中.
     */
    public static void saveTvinfraredsToMap(Context context, String filaName,
                                            Map<String, byte[]> irMaps, Map<String, byte[]> turnIrMaps) throws Exception {
        // initDir is called before getDir so the directory exists before the file path is built.
        InfraredHelper infraredHelper = new InfraredHelper();
        infraredHelper.initDir(context);
        String dir = infraredHelper.getDir(context);
        LibLog.d(TAG, "parseInfraredsByFile()-filaName[" + filaName + "]dir[" + dir + "]");
        try {
            File file = new File(dir, filaName);
            FileInputStream fis = new FileInputStream(file);
            // The whole file is read into one buffer sized by available() before parsing starts.
            byte[] infraredCode = new byte[fis.available()];
            fis.read(infraredCode);
            fis.close();
            int allLenght = infraredCode.length;
            int position = 0;
            int startPos = 0;
            // The maps are not cleared here, so entries from earlier calls stay unless a record
            // with the same command overwrites them.
            while (position < allLenght) {
                startPos = position;
                position += 4;
                int packLen = readRecordLength(infraredCode, startPos, TV_RECORD_MIN_LENGTH);// 读取此条命令的长度
                if (packLen < 0) {
                    LibLog.e(TAG, "saveTvinfraredsToMap()-invalid length at [" + startPos + "]");
                    break;
                }

                position += 6;
                position += 2;// TV_INDEX_INDEX
                int TV_INDEX = StringUtil.byte2Int2(infraredCode, position);
                position += 2;// ITEM_INDEX
                int ITEM_INDEX = StringUtil.byte2Int2(infraredCode, position);
                position += 2;// GROUP_INDEX
                position += 2;// RESERVED0
                int RESERVED0 = infraredCode[position++];
                position += 1;// RESERVED1

                position = startPos + packLen;// 此条命令的下一个命令起始位置
                startPos = position;

                String command = CommandUtil.tvKeynum2Command(ITEM_INDEX);
                LibLog.i(TAG, "saveTvinfraredsToMap()-TV_INDEX=" + TV_INDEX + ",ITEM_INDEX="
                        + ITEM_INDEX + ",command=" + command + ",position=" + position + ",startPos=" + startPos);
                if (command != null) {
                    byte[] ir = Arrays.copyOfRange(infraredCode, position - packLen, position);
                    // Same split as the private variant, except that flagged records go into the
                    // caller's turnIrMaps.
                    if (RESERVED0 == 0) {
                        irMaps.put(command, ir);
                    } else {
                        turnIrMaps.put(command, ir);
                    }
                    LibLog.d(TAG, "saveTvinfraredsToMap()-command=" + command + ",ir="
                            + StringUtil.bytes2HexString(ir));
                } else {
                    LibLog.e(TAG, "saveTvinfraredsToMap()-command为空");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LibLog.i(TAG, "saveTvinfraredsToMap()-irMaps=" + irMaps);
        LibLog.d(TAG, "saveTvinfraredsToMap()-irTurnMaps=" + turnIrMaps);
    }


    /**
     * 根据设备信息，保存红外码.
     */
    public static void saveInfraredToMap(Context context,int deviceType, String filename,
                                         Map<String, byte[]> irMaps) {
        // All three arguments are required; otherwise the call logs and returns with no effect.
        if (context == null || filename == null || irMaps ==null) {
            LibLog.e(TAG, "saveInfraredToMap()-context="+context+",filename="+filename
                    +",irMaps="+irMaps);
            return;
        }
        InfraredHelper infraredHelper = new InfraredHelper();
        infraredHelper.initDir(context);
        String dir = infraredHelper.getDir(context);
        LibLog.d(TAG, "saveInfraredToMap()-filename[" + filename + "]dir[" + dir + "]");
        try {
            File file = new File(dir, filename);
            FileInputStream fis = new FileInputStream(file);
            byte[] infraredCode = new byte[fis.available()];
            fis.read(infraredCode);
            fis.close();
            // The file is fully read before saveInfraredsToMap clears the map, so a missing or
            // unreadable file leaves irMaps as it was. A parse exception is only logged, so the
            // map may keep entries added before it.
            try {
                saveInfraredsToMap(deviceType,infraredCode,irMaps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据设备信息，返回红外码.
     *
     * @param device 设备
     */
    public static List<Infrared> parseInfraredsByFile(Context context, Device device) {
        InfraredHelper infraredHelper = new InfraredHelper();
        infraredHelper.initDir(context);
        String dir = infraredHelper.getDir(context);
        // device must be non-null; it is used before the try, so a null device throws out of this
        // method.
        String filename = device.getFilename();
        LibLog.d(TAG, "parseInfraredsByFile()-device[" + device + "]dir[" + dir + "]");
        try {
            File file = new File(dir, filename);
            FileInputStream fis = new FileInputStream(file);
            byte[] infraredCode = new byte[fis.available()];
            fis.read(infraredCode);
            fis.close();
            try {
                List<Infrared> infrareds = null;
                // Device types other than 5 and 6 leave infrareds null.
                switch (device.getDeviceType()) {
                    case 5:// 空调
                        infrareds = parseAirInfrareds(context,infraredCode, device);
                        break;
                    case 6:// 电视
                        infrareds = parseTvInfrareds(context,infraredCode, device);
                        break;
                }
                return infrareds;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a file or parse exception; an unknown device type returns null above,
        // and valid data with no usable records gives an empty or null list depending on the type.
        return null;
    }


    public static List<byte[]> obtainFileInfrareds(byte[] infraredCode) throws Exception {
        List<byte[]> irs = new ArrayList<byte[]>();
        // Returns an empty list, never null, for null or empty input.
        if (infraredCode == null || infraredCode.length <= 0) {
            return irs;
        }
        int allLenght = infraredCode.length;
        int position = 0;
        int startPos = 0;

        while (position < allLenght) {
            startPos = position;
            position += 4;
            // With a minimum of 6, any record whose length covers its own header is accepted,
            // whatever its type.
            int length = readRecordLength(infraredCode, startPos, LENGTH_FIELD_END);// 读取此条命令的长度
            if (length < 0) {
                LibLog.e(TAG, "obtainFileInfrareds()-invalid length at [" + startPos + "]");
                break;
            }

            String inputByte = "";
            // Round-trips the record's bytes through a hex string; the list gets one entry per
            // record, in file order.
            for (int i = 0; i < length; i++) {
                String str = Integer.toHexString(infraredCode[startPos + i] & 0xFF).toUpperCase();
                if (str.length() == 1) {
                    str = "0" + str;
                }
                inputByte += str;
            }
            byte[] ir = StringUtil.hexStringToBytes(inputByte);
            irs.add(ir);

            // A bad length stops the loop, and the records collected so far are still returned.
            position = startPos + length;// 此条命令的下一个命令起始位置
        }
        return irs;
    }



}
