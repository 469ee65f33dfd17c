/*
 * Decodes raw reply frames from a lock device and reports each decoded reply through an Android
 * Handler. getData turns the bytes into a hex string and picks a parser by the leading command and
 * subcommand characters. It stores that parser's String array as the Message obj and sends it with
 * a negative what code from the constants below. Each parser checks its own prefix and minimum
 * length again, then cuts fixed-width fields out of the hex text. Offsets count hex characters, so
 * each byte takes two. The dealWith methods are separate helpers that turn a two-character error
 * field into readable reasons, one per set bit.
 */
package com.belverio.bl.ble.menggou.utils;

import android.os.Handler;
import android.os.Message;

import com.belverio.bl.ble.common.utils.Dbug;
import com.belverio.bl.ble.common.utils.TypeConvert;

/**
 * desc:处理蒙沟协议
 */
public class MGDataUtils {
    /**
     * Supplies and receives every Message built by getData. It is set only by the constructor, so
     * it must be non-null before getData is called, or obtainMessage throws.
     */
    private Handler mHandler;

    public MGDataUtils(Handler handler) {
        mHandler = handler;
    }

    /**
     * Every decoded reply carries one of these values in msg.what. They are all negative and all
     * distinct, so a receiver can tell them apart in a single switch.
     */
    public static final  int MSG_GET_TOKEN = -201;
    public static final  int MSG_GET_OPEN_LOCK = -202;
    public static final  int MSG_GET_CLOSE_LOCK = -203;
    public static final  int MSG_GET_LOCK_STATUS = -204;
    public static final  int MSG_GET_TAKE_CAR_STATUS = -205;
    public static final  int MSG_GET_RETURN_CAR_STATUS = -206;
    public static final  int MSG_GET_CAR_WORK_MODE = -207;
    public static final  int MSG_GET_SET_CAR_WORK_MODE = -208;
    public static final  int MSG_GET_BATTERY = -209;
    public static final  int MSG_GET_IMEI = -211;
    public static final  int MSG_GET_CHARGE_ENABLE = -212;
    public static final  int MSG_GET_CHARGE_DIANABLE = -213;
    public static final  int MSG_GET_CHARGE_START = -214;
    public static final  int MSG_GET_CHARGE_END = -215;
    public static final  int MSG_GET_MAC_ADDRESS = -216;

    public static final  int MSG_LOG_SEND_CMD = -217;
    public static final  int MSG_LOG_GET_CMD = -218;

    public static final  int MSG_GET_MAC_BY_DEVICE_ID_SUCCESS = -219;
    public static final  int MSG_GET_MAC_BY_DEVICE_ID_FAIL = -220;

    /**
     * 解析原始数据，并把结果通过Handler发送出去
     * @param rawData
     * @return
     */
    public String[] getData(byte[] rawData){

        // Every prefix test and substring offset below depends on this text having two hex
        // characters per byte, in the same order as rawData.
        String hexString = TypeConvert.bytesToHexString(rawData);
        String[] result = null;
        // On empty or null input, the method returns before a Message is obtained, so the Handler
        // receives nothing for that frame.
        if(hexString == null || "".equals(hexString)){
            Dbug.d("MGDataUtils","===>>解析数据失败==hexString == null || hexString == ");
            return result;
        }



        // The message is sent even when no prefix matches. In that case what keeps the value
        // obtainMessage gave it, and obj is null.
        Message msg = mHandler.obtainMessage();
        // The prefixes never overlap one another, so the order of these tests does not change
        // which branch runs. For example, "080102..." fails "080101" at its sixth character and
        // only matches the close-lock branch.
        if (hexString.startsWith("0602")) {//获取token指令
            msg.what = MSG_GET_TOKEN;
            result = getTokenData(hexString);

        } else if (hexString.startsWith("080101")) {//车锁开锁指令
            msg.what = MSG_GET_OPEN_LOCK;
            result = getOpenLockData(hexString);
        } else if (hexString.startsWith("080102")) {//车锁关锁指令
            msg.what = MSG_GET_CLOSE_LOCK;
            result = getCloseLockData(hexString);

        } else if (hexString.startsWith("080201")) {//车锁状态，关闭或开启
            msg.what = MSG_GET_LOCK_STATUS;
            result = getLockStatusData(hexString);

        } else if (hexString.startsWith("080301")) {//设置车辆借车状态
            msg.what = MSG_GET_TAKE_CAR_STATUS;
            result = getTakeCarStatusData(hexString);


        } else if (hexString.startsWith("080302")) {//车辆还车状态
            msg.what = MSG_GET_RETURN_CAR_STATUS;
            result = getReturnCarStatusData(hexString);

        } else if (hexString.startsWith("080401")) {//获取车辆工作模式
            msg.what = MSG_GET_CAR_WORK_MODE;
            result = getCarWorkModeData(hexString);

        } else if (hexString.startsWith("080402")) {//设置车辆工作模式
            msg.what = MSG_GET_SET_CAR_WORK_MODE;
            result = getSetCarWorkModeData(hexString);

        } else if (hexString.startsWith("080501")) {//车电池电量
            msg.what = MSG_GET_BATTERY;
            result = getBatteryData(hexString);

        }  else if (hexString.startsWith("080601")) {//充电宝功能激活
            msg.what = MSG_GET_CHARGE_ENABLE;
            result = getChargeEnable(hexString);

        } else if (hexString.startsWith("080602")) {//关闭充电宝功能
            msg.what = MSG_GET_CHARGE_DIANABLE;
            result = getChargeDisable(hexString);

        } else if (hexString.startsWith("080603")) {//充电宝开始充电
            msg.what = MSG_GET_CHARGE_START;
            result = getChargeStart(hexString);

        } else if (hexString.startsWith("080604")) {//充电宝结束充电
            msg.what = MSG_GET_CHARGE_END;
            result = getChargeEnd(hexString);

        } else if (hexString.startsWith("080701")) {//获取设备MAC地址
            msg.what = MSG_GET_MAC_ADDRESS;
            result = getMacAddressData(hexString);

        } else if (hexString.startsWith("080801")) {//获取设备IMEI号码
            msg.what = MSG_GET_IMEI;
            result = getImeiData(hexString);

        }

        // Each parser may still return null if the frame is shorter than its minimum length. The
        // receiver must therefore null-check obj even when what names a known reply.
        msg.obj = result;
        mHandler.sendMessage(msg);

        return result;
    }

    /**
     * 获取token数据
     * @param
     * @return
     */
    public String[] getTokenData(String hexString){

        if(hexString == null || "".equals(hexString)){
            Dbug.d("getTokenData","===>>hexString == null || \"\".equals(hexString)");
            return null;
        }

        // The 24-character minimum is exactly the sum of the fields read below: 4 prefix + 2 + 8 +
        // 2 + 4 + 4.
        if (!hexString.startsWith("0602") || hexString.length() < 24) {//获取token指令
            return null;
        }
        String[] result = new String[5];

        // Characters 4 to 6 are the byte right after the prefix. The slots are: result[0] that
        // byte, result[1] four bytes of token, result[2] one byte, result[3] two bytes, result[4]
        // two bytes.
        String validByteNum = hexString.substring(4, 6);
        result[0] = validByteNum;//有效字节数
        Dbug.d("MGDataUtils","===>>有效字节数:" + validByteNum);
        String token = hexString.substring(6, 14);//Token值
        Dbug.d("MGDataUtils","===>>token:" + token);
        result[1] = token;

        String chipNum = hexString.substring(14, 16);//芯片类型
        result[2] = chipNum;
        Dbug.d("MGDataUtils","===>>芯片类型:" + chipNum);
        String verNum = hexString.substring(16, 20);//版本号
        result[3] = verNum;
        Dbug.d("MGDataUtils","===>>版本号:" + verNum);
        String producNum = hexString.substring(20, 24);//产品编号
        result[4] = producNum;
        Dbug.d("MGDataUtils","===>>产品编号:" + producNum);

        return result;
    }

    /**  开锁指令
     * 获取开锁结果
     * @param
     * @return
     */
    public String[] getOpenLockData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // Ten characters cover the 6-character prefix, one state byte and one error byte. A
        // shorter frame yields null instead of a StringIndexOutOfBoundsException.
        if (!hexString.startsWith("080101") || hexString.length() < 10) {//车锁开锁指令
            return null;
        }

        String[] result = new String[2];

        String state = hexString.substring(6, 8);// 状态 00开锁成功 01开锁失败
        result[0] = state;

        if ("00".equals(state)) {
            Dbug.d("MGDataUtils","===>>开锁成功:");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>开锁失败:" + state);
        }
        // Stored as raw hex and not decoded here. Pass result[1] to dealWithOpenLockErroCode to
        // get readable reasons.
        String erroCode = hexString.substring(8, 10);//错误码




        result[1] = erroCode;

        return result;
    }

    /**
     * 处理开锁错误码，按位拼接错误原因
     *
     * @param hexString
     * @return
     */
    public String dealWithOpenLockErroCode(String hexString) {
        // Only the first decoded byte is used. The input must decode to at least one byte, or
        // bytes[0] throws.
        byte[] bytes = TypeConvert.hexStringToBytes(hexString);


        String[] strings = TypeConvert.byteToBitStrings(bytes[0]);


        // Reasons are collected in bit-index order and joined with "|". For example, if strings[0]
        // and strings[3] are both "1", the result is "电池电压过低|非运营工作模式".
        String errString = "";
        if ("1".equals(strings[0])) {
            errString = "电池电压过低";
        }
        if ("1".equals(strings[1])) {
            if ("".equals(errString)) {
                errString = "非尾车";
            } else {
                errString = errString + "|非尾车";
            }
        }
        if ("1".equals(strings[2])) {
            if ("".equals(errString)) {
                errString = "充电宝功能未激活";
            } else {
                errString = errString + "|充电宝功能未激活";
            }
        }
        if ("1".equals(strings[3])) {
            if ("".equals(errString)) {
                errString = "非运营工作模式";
            } else {
                errString = errString + "|非运营工作模式";
            }
        }

        // Indices 4 to 6 are never tested. A code whose only set bits are there falls through to
        // the unknown-reason text.
        if ("1".equals(strings[7])) {
            if ("".equals(errString)) {
                errString = "功能异常";
            } else {
                errString = errString + "|功能异常";
            }
        }
        if ("".equals(errString)) {
            return "开锁失败,未知原因";
        }
        return errString;
    }

    /** 关闭车锁数据
     * 获取关锁结果
     * @param
     * @return
     */
    public String[] getCloseLockData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }
        // Same layout as the open-lock reply: state at characters 6 to 8, error byte at 8 to 10.
        // No helper decodes this error byte.
        if (!hexString.startsWith("080102") || hexString.length() < 10) {//车锁关锁指令
            return null;
        }
        String[] result = new String[2];


        String state = hexString.substring(6, 8);// 状态 00关锁成功 01关锁失败
        result[0] = state;

        if ("00".equals(state)) {
            Dbug.d("MGDataUtils","===>>关锁成功:");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>关锁失败:" + state);
        }
        String errString = hexString.substring(8, 10);//错误码



        result[1] = errString;

        return result;
    }

    /**   设备根据车锁状态上报
     * 获取车锁状态
     * @param
     * @return
     */
    public String[] getLockStatusData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // Eight characters are the prefix plus one state byte. The same minimum is used by every
        // single-byte status reply below.
        if (!hexString.startsWith("080201") || hexString.length() < 8) {
            return null;
        }
        String[] result = new String[1];

        String state = hexString.substring(6, 8);// 状态 00开启 01关闭
        result[0] = state;

        if ("00".equals(state)) {
            Dbug.d("MGDataUtils","===>>开启状态:");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>关闭状态:" + state);
        }
        return result;
    }

    /**  设置车辆借车状态
     * 获得设置车辆借车状态的结果
     * @param
     * @return
     */
    public String[] getTakeCarStatusData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // Same single-byte check as the lock-status reply, only with the take-car subcommand. The
        // state is returned unchanged, even when it is neither 00 nor 01.
        if (!hexString.startsWith("080301") || hexString.length() < 8) {
            return null;
        }
        String[] result = new String[1];

        String state = hexString.substring(6, 8);// 状态 00设置成功 01设置失败
        result[0] = state;

        if ("00".equals(state)) {
            Dbug.d("MGDataUtils","===>>设置借车状态成功:");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>设置借车状态失败:" + state);
        }
        return result;
    }

    public String[] getReturnCarStatusData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // The array is allocated before the length check, so on a failed check it is simply
        // dropped and null is returned.
        String[] result = new String[3];
        // Twelve characters cover the prefix plus three bytes: reason, result and error code.
        if (!hexString.startsWith("080302") || hexString.length() < 12) {//设置车辆还车状态
            return null;
        }


        String resonString = hexString.substring(6, 8);//还车原因
        result[0] = resonString;
        if ("01".equals(resonString)){
            Dbug.d("MGDataUtils","===>>还车原因:客户插入尾车还车");
        } else if ("02".equals(resonString)){
            Dbug.d("MGDataUtils","===>>乱停车被统一还车");
        } else if ("FF".equals(resonString)){
            Dbug.d("MGDataUtils","===>>专用运维app强制还车");
        }

        String state = hexString.substring(8, 10);//结果
        result[1] = state;
        if ("00".equals(state)) {
            Dbug.d("MGDataUtils","===>>设置还车状态成功");
        } else if ("01".equals(state)) {
            Dbug.d("MGDataUtils","===>>设置还车状态失败:" + state);
        }

        String errString = hexString.substring(10, 12);//错误码
        // The decoded reason is logged for every reply, including a successful one. With no error
        // bit set, that log shows the unknown-reason fallback text.
        Dbug.d("MGDataUtils","===>>设置还车状态失败原因:" + dealWithReturnCarErroCode(errString));
        result[2] = errString;


        return result;
    }

    /**
     * 处理还车错误码，按位拼接错误原因
     *
     * @param
     * @return
     */
    public String dealWithReturnCarErroCode(String hexString) {
        byte[] bytes = TypeConvert.hexStringToBytes(hexString);


        // Same first-byte-only rule as the open-lock decoder. Here only indices 0, 1, 2 and 7
        // carry a meaning.
        String[] strings = TypeConvert.byteToBitStrings(bytes[0]);


        // Reasons are joined with "|" in index order. For example, strings[1] and strings[7] set
        // gives "非尾车|功能异常".
        String errString = "";
        if ("1".equals(strings[0])) {
            errString = "非已还车";
        }
        if ("1".equals(strings[1])) {
            if ("".equals(errString)) {
                errString = "非尾车";
            } else {
                errString = errString + "|非尾车";
            }
        }
        if ("1".equals(strings[2])) {
            if ("".equals(errString)) {
                errString = "本地通讯异常";
            } else {
                errString = errString + "|本地通讯异常";
            }
        }


        if ("1".equals(strings[7])) {
            if ("".equals(errString)) {
                errString = "功能异常";
            } else {
                errString = errString + "|功能异常";
            }
        }
        if ("".equals(errString)) {
            return "还车失败,未知原因";
        }
        return errString;
    }



    /** 获取车辆工作模式
     * @param
     * @return mode 信息
     */
    public String[] getCarWorkModeData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        if (!hexString.startsWith("080401") || hexString.length() < 8) {
            return null;
        }
        String[] result = new String[1];

        // The mode byte is returned as two hex characters. Values outside 01 to 09 are still
        // returned and only logged as other.
        String mode = hexString.substring(6, 8);// 工作模式
        result[0] = mode;

        if ("01".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:出厂模式(默认)" + mode);
        } else if ("02".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:充电模式" + mode);
        } else if ("03".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:运营模式" + mode);

        } else if ("04".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:运输模式" + mode);

        } else if ("05".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:库存模式" + mode);

        }else if ("06".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:运维模式" + mode);

        }else if ("07".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:归集桩模式" + mode);

        }else if ("08".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:故障模式" + mode);

        }else if ("09".equals(mode)) {
            Dbug.d("MGDataUtils","===>>工作模式:OTA模式" + mode);

        }else {
            Dbug.d("MGDataUtils","===>>工作模式:其它模式" + mode);
        }

        return result;
    }


    /** 设置车辆工作模式
     * 获得是否设置工作模式的结果
     * @param
     * @return mode 信息
     */
    public String[] getSetCarWorkModeData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // Ten characters are needed because this reply adds an error byte after the state, unlike
        // the query-mode reply.
        if (!hexString.startsWith("080402") || hexString.length() < 10) {
            return null;
        }
        String[] result = new String[2];

        String state = hexString.substring(6, 8);// 状态 00设置成功 01设置失败
        result[0] = state;

        if ("00".equals(state)) {
            Dbug.d("MGDataUtils","===>>设置工作模式成功:");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>设置工作模式失败:" + state);
        }

        // Raw error byte. No helper in this class decodes it into reasons.
        String erroCode = hexString.substring(8, 10);//错误码
        result[1] = erroCode;

        return result;
    }

    /** 设备报告车电池电量
     * @param
     * @return 电量信息
     */
    public String[] getBatteryData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // One byte of charge level follows the prefix. It is kept as hex text, so the caller must
        // parse it in base 16; for example, "1E" gives 30.
        if (!hexString.startsWith("080501") || hexString.length() < 8) {
            return null;
        }
        String[] result = new String[1];

        String battery = hexString.substring(6, 8);// 电量（十六进制）
        result[0] = battery;

        Dbug.d("MGDataUtils","===>>获取到16进制电量:" + battery);

        return result;
    }

    /** 充电宝激活
     *
     * @param hexString
     * @return
     */
    public String[] getChargeEnable(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // Single state byte: 00 is logged as success and 01 as failure. Any other value is
        // returned without a log.
        if (!hexString.startsWith("080601") || hexString.length() < 8) {//充电宝功能激活
            return null;
        }
        String[] result = new String[1];

        String state = hexString.substring(6, 8);// 状态
        if ("00".equals(state)) {

            Dbug.d("MGDataUtils","===>>充电宝功能激活成功");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>充电宝功能激活失败:" + state);

        }


        result[0] = state;

        return result;
    }
    /**
     * Mirrors getChargeEnable for the disable subcommand. It returns a one-element array with the
     * state byte, or null if the frame is under 8 characters.
     */
    public String[] getChargeDisable(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        if (!hexString.startsWith("080602") || hexString.length() < 8) {
            return null;
        }
        String[] result = new String[1];

        String state = hexString.substring(6, 8);// 状态
        if ("00".equals(state)) {

            Dbug.d("MGDataUtils","===>>充电宝功能激活关闭成功");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>充电宝功能激活关闭失败:" + state);

        }


        result[0] = state;

        return result;
    }

    /**
     * Unlike enable, disable and end, this reply needs 10 characters because it also carries an
     * error byte.
     */
    public String[] getChargeStart(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        if (!hexString.startsWith("080603") || hexString.length() < 10) {
            return null;
        }
        String[] result = new String[2];

        String state = hexString.substring(6, 8);// 状态
        if ("00".equals(state)) {

            Dbug.d("MGDataUtils","===>>充电宝充电开始成功");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>充电宝充电开始失败:" + state);

        }


        result[0] = state;

        // result[1] is meant for dealWithChargeStartErroCode, which expands it into reasons.
        String errString = hexString.substring(8, 10);//错误码
        result[1] = errString;


        return result;
    }

    /**
     * 处理充电宝开始充电的错误码，按位拼接错误原因
     *
     * @param hexString
     * @return
     */
    public String dealWithChargeStartErroCode(String hexString) {
        // Bit meanings and joining match dealWithOpenLockErroCode. Only the first decoded byte is
        // read.
        byte[] bytes = TypeConvert.hexStringToBytes(hexString);


        String[] strings = TypeConvert.byteToBitStrings(bytes[0]);


        String errString = "";
        if ("1".equals(strings[0])) {
            errString = "电池电压过低";
        }
        if ("1".equals(strings[1])) {
            if ("".equals(errString)) {
                errString = "非尾车";
            } else {
                errString = errString + "|非尾车";
            }
        }
        if ("1".equals(strings[2])) {
            if ("".equals(errString)) {
                errString = "充电宝功能未激活";
            } else {
                errString = errString + "|充电宝功能未激活";
            }
        }
        if ("1".equals(strings[3])) {
            if ("".equals(errString)) {
                errString = "非运营工作模式";
            } else {
                errString = errString + "|非运营工作模式";
            }
        }

        if ("1".equals(strings[7])) {
            if ("".equals(errString)) {
                errString = "功能异常";
            } else {
                errString = errString + "|功能异常";
            }
        }
        // Unlike the other two decoders, the fallback text includes the raw error hex. For
        // example, input "10" with none of bits 0 to 3 or 7 set returns "充电宝充电开始失败,错误码:10".
        if ("".equals(errString)) {
            return "充电宝充电开始失败,错误码:" + hexString;
        }
        return errString;
    }


    /**
     * Single-byte reply like enable and disable: prefix plus state, minimum 8 characters, with no
     * error byte parsed.
     */
    public String[] getChargeEnd(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        if (!hexString.startsWith("080604") || hexString.length() < 8) {//充电宝结束充电
            return null;
        }
        String[] result = new String[1];

        String state = hexString.substring(6, 8);// 状态
        if ("00".equals(state)) {

            Dbug.d("MGDataUtils","===>>充电宝功能结束成功");
        } else if ("01".equals(state)) {

            Dbug.d("MGDataUtils","===>>充电宝功能结束失败:" + state);

        }


        result[0] = state;

        return result;
    }
    /** 获取设备MAC地址
     *
     * @param hexString
     * @return
     */
    public String[] getMacAddressData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // Eighteen characters are the prefix plus six address bytes.
        if (!hexString.startsWith("080701") || hexString.length() < 18) {//获取设备MAC地址
            return null;
        }
        String[] result = new String[1];

        // The address comes back as 12 contiguous hex characters with no separators. Any
        // formatting is left to the receiver.
        String state = hexString.substring(6, 18);// MAC地址
        result[0] = state;
        Dbug.d("MGDataUtils","===>>获取到设备Mac地址:" + state);

        return result;
    }



    /** 获取设备IMEI号码
     *
     * @param hexString
     * @return
     */
    public String[] getImeiData(String hexString){

        if(hexString == null || "".equals(hexString)){
            return null;
        }

        // Twenty-two characters are the prefix plus eight bytes of identifier.
        if (!hexString.startsWith("080801") || hexString.length() < 22) {//获取设备IMEI号码
            return null;
        }
        String[] result = new String[1];

        // The identifier is returned as 16 raw hex characters, taken from the frame without any
        // conversion.
        String state = hexString.substring(6, 22);// IMEI
        result[0] = state;
        Dbug.d("MGDataUtils","===>>获取到IMEI:" + state);

        return result;
    }

    public void main(String[] args){

    }

}
