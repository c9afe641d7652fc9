package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * Serializable state of one gateway or infrared forwarder. Setters store values as given without
 * range checks.
 */
public class Gateway implements Serializable {
    /**
     * Fixed serialVersionUID ties serialized instances to this field layout.
     */
    private static final long serialVersionUID = -5064510967642309855L;
    /**
     * 网关索引
     */
    private int gatewayIndex;
    /**
     * 版本ID
     */
    private int versionID;
    /**
     * 设备的UID
     */
    private String uid;
    /**
     * 网关局域网密码
     */
    private String localPassword;
    /**
     * 网关外网密码
     */
    private String remotePassword;
    /**
     * 设备命名
     */
    private String name;
    /**
     * 1 使用默认设置（出厂、恢复出厂设置） 2 使用模块存储的设置（普通开机）
     */
    private int operateType;
    /**
     * 硬件版本号
     */
    private int hardwVersion;
    /**
     * 固件版本号
     */
    private int firmwareVersion;
    /**
     * CC3000固件版本号
     */
    private int CC3000FirmwareVersion;
    /**
     * 静态服务器端口号
     */
    private int staticServerPort;
    /**
     * 静态服务器IP
     */
    private String staticServerIP;
    /**
     * 域名服务器端口号
     */
    private int domainServerPort;
    /**
     * 域名服务器地址
     */
    private String domainName;
    /**
     * 设置局域网内静态IP
     */
    private String localStaticIP;
    /**
     * 本地网关
     */
    private String localGateway;
    /**
     * 本地子网掩码
     */
    private String localNetMask;
    /**
     * 设备发现模式 默认自动发现模式
     */
    private int discoverMode;
    /**
     * 夏令时
     */
    private int DST;
    /**
     * 是否启用设置时区命令
     */
    private int timeZoneSet;
    /**
     * 时区= UTC+N ([(-12)~0~(12)] +30)
     */
    private int timeZone;
    /**
     * 00 不延时
     */
    private int countdownType;
    /**
     * 0x00 无效 0x01 桌面数据包 0x02 OK 0x00ff 开机准备发送类型表 0x00fe 发送类型表头信息 0xff00~0xff0f版本控制
     */
    private int command;
    /**
     * 持续时间 [0~255]秒 (0=不启用)
     */

    private int second;
    /**
     * 模块类型
     */
    private String model;
    /**
     * UDP协议时的对方IP地址
     */
    private String udpIp;
    /**
     * UDP协议时的对方port
     */
    private int udpPort;
    /**
     * 时间、时间戳
     */
    private long time;
    // 0为离线，1为在线
    /**
     * 设备在线状态，例如为0则设备离线
     */
    private int status;
    /**
     * rfid设备使用，0： 控制表示旧方式 1：控制表示新方式
     */
    private int newFlag;

    /**
     * 使用rfid连接netic
     */
    private int rfid;
    /**
     * iconType来标记红外wifi转发器图标，0是wifi转发器图标，1是小K图标
     */
    private int iconType;

    /**
     * @return 网关索引
     */
    public int getGatewayIndex() {
        return gatewayIndex;
    }

    /**
     * @param gatewayIndex 网关索引
     */
    public void setGatewayIndex(int gatewayIndex) {
        this.gatewayIndex = gatewayIndex;
    }

    /**
     * @return 版本ID
     */
    public int getVersionID() {
        return versionID;
    }

    /**
     * @param versionID 版本ID
     */
    public void setVersionID(int versionID) {
        this.versionID = versionID;
    }

    /**
     * @return 设备的UID
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid 设备的UID
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return 网关局域网密码
     */
    public String getLocalPassword() {
        return localPassword;
    }

    /**
     * @param localPassword 网关局域网密码
     */
    public void setLocalPassword(String localPassword) {
        this.localPassword = localPassword;
    }

    /**
     * @return 网关外网密码
     */
    public String getRemotePassword() {
        return remotePassword;
    }

    /**
     * @param remotePassword 网关外网密码
     */
    public void setRemotePassword(String remotePassword) {
        this.remotePassword = remotePassword;
    }

    /**
     * @return 设备命名
     */
    public String getName() {
        return name;
    }

    /**
     * @param name 设备命名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 1 使用默认设置（出厂、恢复出厂设置） 2 使用模块存储的设置（普通开机）
     */
    public int getOperateType() {
        return operateType;
    }

    /**
     * @param operateType 1 使用默认设置（出厂、恢复出厂设置） 2 使用模块存储的设置（普通开机）
     */
    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    /**
     * @return 硬件版本号
     */
    public int getHardwVersion() {
        return hardwVersion;
    }

    /**
     * @param hardwVersion 硬件版本号
     */
    public void setHardwVersion(int hardwVersion) {
        this.hardwVersion = hardwVersion;
    }

    /**
     * @return 固件版本号
     */
    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * @param firmwareVersion 固件版本号
     */
    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * @return CC3000固件版本号
     */
    public int getCC3000FirmwareVersion() {
        return CC3000FirmwareVersion;
    }

    /**
     * @param cC3000FirmwareVersion CC3000固件版本号
     */
    public void setCC3000FirmwareVersion(int cC3000FirmwareVersion) {
        // No "this." prefix is needed because the parameter name differs in case from the field.
        CC3000FirmwareVersion = cC3000FirmwareVersion;
    }

    /**
     * @return 静态服务器端口号
     */
    public int getStaticServerPort() {
        return staticServerPort;
    }

    /**
     * @param staticServerPort 静态服务器端口
     */
    public void setStaticServerPort(int staticServerPort) {
        this.staticServerPort = staticServerPort;
    }

    /**
     * @return 静态服务器IP
     */
    public String getStaticServerIP() {
        return staticServerIP;
    }

    /**
     * @param staticServerIP 静态服务器IP
     */
    public void setStaticServerIP(String staticServerIP) {
        this.staticServerIP = staticServerIP;
    }

    /**
     * @return 域名服务器端口号
     */
    public int getDomainServerPort() {
        return domainServerPort;
    }

    /**
     * @param domainServerPort 域名服务器端口号
     */
    public void setDomainServerPort(int domainServerPort) {
        this.domainServerPort = domainServerPort;
    }

    /**
     * @return 域名服务器地址
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @param domainName 域名服务器地址
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * @return 设置局域网内静态IP
     */
    public String getLocalStaticIP() {
        return localStaticIP;
    }

    /**
     * @param localStaticIP 设置局域网内静态IP
     */
    public void setLocalStaticIP(String localStaticIP) {
        this.localStaticIP = localStaticIP;
    }

    /**
     * @return 本地网关
     */
    public String getLocalGateway() {
        return localGateway;
    }

    /**
     * @param localGateway 本地网关
     */
    public void setLocalGateway(String localGateway) {
        this.localGateway = localGateway;
    }

    /**
     * @return 本地子网掩码
     */
    public String getLocalNetMask() {
        return localNetMask;
    }

    /**
     * @param localNetMask 本地子网掩码
     */
    public void setLocalNetMask(String localNetMask) {
        this.localNetMask = localNetMask;
    }

    /**
     * @return 设备发现模式
     */
    public int getDiscoverMode() {
        return discoverMode;
    }

    /**
     * @param discoverMode 设备发现模式
     */
    public void setDiscoverMode(int discoverMode) {
        this.discoverMode = discoverMode;
    }

    /**
     * @return 是否启用设置时区命令
     */
    public int getTimeZoneSet() {
        return timeZoneSet;
    }

    /**
     * @param timeZoneSet 是否启用设置时区命令
     */
    public void setTimeZoneSet(int timeZoneSet) {
        this.timeZoneSet = timeZoneSet;
    }

    /**
     * @return 时区= UTC+N ([(-12)~0~(12)] +30)
     */
    public int getTimeZone() {
        return timeZone;
    }

    /**
     * @param timeZone 时区= UTC+N ([(-12)~0~(12)] +30)
     */
    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return 延时类型
     */
    public int getCountdownType() {
        return countdownType;
    }

    /**
     * @param countdownType 延时类型
     */
    public void setCountdownType(int countdownType) {
        this.countdownType = countdownType;
    }

    /**
     * @return 0x00 无效 0x01 桌面数据包 0x02 OK 0x00ff 开机准备发送类型表 0x00fe 发送类型表头信息
     * 0xff00~0xff0f版本控制
     */
    public int getCommand() {
        return command;
    }

    /**
     * @param command 0x00 无效 0x01 桌面数据包 0x02 OK 0x00ff 开机准备发送类型表 0x00fe 发送类型表头信息
     *                0xff00~0xff0f版本控制
     */
    public void setCommand(int command) {
        this.command = command;
    }

    /**
     * @return 持续时间 [0~255]秒 (0=不启用)
     */
    public int getSecond() {
        return second;
    }

    /**
     * @param second 持续时间 [0~255]秒 (0=不启用)
     */
    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * @return 模块类型
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model 模块类型
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @return UDP协议时的对方IP地址
     */
    public String getUdpIp() {
        return udpIp;
    }

    /**
     * @param udpIp UDP协议时的对方IP地址
     */
    public void setUdpIp(String udpIp) {
        this.udpIp = udpIp;
    }

    /**
     * @return UDP端口
     */
    public int getUdpPort() {
        return udpPort;
    }

    /**
     * @param udpPort UDP端口
     */
    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    /**
     * @return 时间戳
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time 时间戳
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return 网关的状态 0为离线；1为在线 ；或者红外转发器的状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status 网关的状态 0为离线；1为在线；或者红外转发器的状态
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return rfid设备使用，0： 控制表示旧方式 1：控制表示新方式
     */
    public int getNewFlag() {
        return newFlag;
    }

    /**
     * @param newFlag rfid设备使用，0： 控制表示旧方式 1：控制表示新方式
     */
    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    /**
     * @return 使用rfid连接netic
     */
    public int getRfid() {
        return rfid;
    }

    /**
     * @param rid 使用rfid连接netic
     */
    public void setRfid(int rid) {
        this.rfid = rid;
    }

    /**
     * @return iconType来标记红外wifi转发器图标，0是wifi转发器图标，1是小K图标
     */
    public int geticonType() {
        return iconType;
    }

    /**
     * @param iconType 标记红外wifi转发器图标，0是wifi转发器图标，1是小K图标
     */
    public void seticonType(int iconType) {
        this.iconType = iconType;
    }

    /**
     * @return 夏令时
     */
    public int getDST() {
        return DST;
    }

    /**
     * @param dst 夏令时
     */
    public void setDST(int dst) {
        this.DST = dst;
    }

    /**
     * Prints every field, including localPassword and remotePassword in plain text.
     */
    @Override
    public String toString() {
        return "Gateway [gatewayIndex=" + gatewayIndex + ", versionID="
                + versionID + ", uid=" + uid + ", localPassword="
                + localPassword + ", remotePassword=" + remotePassword
                + ", name=" + name + ", operateType=" + operateType
                + ", hardwVersion=" + hardwVersion + ", firmwareVersion="
                + firmwareVersion + ", CC3000FirmwareVersion="
                + CC3000FirmwareVersion + ", staticServerPort="
                + staticServerPort + ", staticServerIP=" + staticServerIP
                + ", domainServerPort=" + domainServerPort + ", domainName="
                + domainName + ", localStaticIP=" + localStaticIP
                + ", localGateway=" + localGateway + ", localNetMask="
                + localNetMask + ", discoverMode=" + discoverMode + ", DST="
                + DST + ", timeZoneSet=" + timeZoneSet + ", timeZone="
                + timeZone + ", countdownType=" + countdownType + ", command="
                + command + ", second=" + second + ", model=" + model
                + ", udpIp=" + udpIp + ", udpPort=" + udpPort + ", time="
                + time + ", status=" + status + ", newFlag=" + newFlag
                + ", rfid=" + rfid + ", iconType=" + iconType + "]";
    }
}
