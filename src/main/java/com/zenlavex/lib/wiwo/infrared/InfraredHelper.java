/*
 * Stores and reads infrared code files in a local "ir" directory, and turns cloud and file data
 * into commands, download addresses and product lists. initDir chooses the directory and keeps it
 * in the static PATH_IR, which all instances and the static helpers share. saveFile and
 * getFileInfrared call initDir themselves, but getDir, getPath and getAllPath only read PATH_IR.
 * Until initDir has run, getDir returns null and the other two build paths that begin with "null".
 * Every file read or write first checks with isInDir that the name resolves inside the directory.
 */
package com.zenlavex.lib.wiwo.infrared;

import android.content.Context;
import android.os.Environment;

import com.zenlavex.lib.wiwo.bo.InfraredProduct;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外设备相关操作类
 */
public class InfraredHelper {
    private static final String TAG = "InfraredHelper";
    /**
     * 构建红外存储目录
     */
    private static final String DIR_NAME = "ir";
    /**
     *缓存目录
     */
    private static String PATH_IR;

    public void initDir(Context context) {
        // Uses shared external storage when it is mounted and falls back to the app's private
        // files directory otherwise. The chosen path can therefore change between calls if the
        // storage state changes.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PATH_IR = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator+DIR_NAME;
        } else {
            PATH_IR = context.getFilesDir().getAbsolutePath()+ File.separator+DIR_NAME;
        }
        LibLog.d(TAG, "initDir()-PATH_IR["+PATH_IR+"]");
        File file = new File(PATH_IR);
        // The result of mkdirs is not checked, so a directory that cannot be created shows up only
        // later as an IOException in saveFile.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 检查fileName文件是否存在
     * @param fileName
     * @return true 存在；false 不存在
     */
    public static boolean checkFileExit(String fileName) {
        return false;
    }

    /**
     * 保存
     * @param context
     */
    public void saveFile(Context context, String fileName, byte[] content) {
        LibLog.d(TAG, "saveFile()-fileName["+fileName+"],content["+content+"]");
        // Runs before the path is built so that PATH_IR is set even when no other method has
        // initialised it. A null content throws NullPointerException at the next line.
        initDir(context);
         int length = content.length;
		 String inputByte = "";
		 byte[] bt_res = new byte[length];
              for(int i=0; i < length;i++){
        		   inputByte += Integer.toHexString(content[i] & 0xFF)+",";
            	   bt_res[i] = content[i]; 
               } 
		LibLog.i(TAG, "接收到十六进制字符串:"+inputByte +",length="+length);
        try {
            File myFile = new File(PATH_IR, fileName);
            // Rejects names such as "../x" that resolve outside the directory. The method returns
            // without writing and logs an error.
            if (!isInDir(new File(PATH_IR), myFile)) {
                LibLog.e(TAG, "saveFile()-invalid fileName["+fileName+"]");
                return;
            }
            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            // Opening the stream truncates an existing file, so a repeated save replaces the old
            // content rather than appending to it. Any IOException is printed and swallowed, so
            // the caller gets no signal that the save failed.
            FileOutputStream fos = new FileOutputStream(myFile);
            fos.write(content);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * separator is appended so that "/x/irx/a" does not pass as inside "/x/ir". A name resolving
     * to the directory itself, such as "", also fails, because "/x/ir" does not start with
     * "/x/ir/".
     */
    private static boolean isInDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 获得文件夹名
     * @param context
     * @return
     */
    public String getDir(Context context) {
        return PATH_IR;
    }

    /**
     * 获取路径名
     * @param context
     * @param urlStr
     * @return
     */
    public String getPath(Context context,String urlStr){
        // A null or empty url makes parseFileName return null, which is concatenated as the text
        // "null".
        return PATH_IR+ File.separator+parseFileName(urlStr);

    }

    /**
     * 获取完整路径
     * @param context
     * @param fileName
     * @return
     */
    public String getAllPath(Context context,String fileName){
        return PATH_IR+ File.separator+fileName;

    }

    /**
     * 从url中分割出文件名
     * @param url
     * @return
     */
    public static String parseFileName(String url){
        LibLog.d(TAG, "parseFileName()-url["+url+"]");
        String fileName = null;
        if(url != null && url.length() != 0){
            // Trailing empty segments are dropped by split, so "a/b/" yields "b". A lone "/" gives
            // an empty array and the method returns null.
            String[] fileNames = url.split("/");
            if(fileNames != null && fileNames.length > 0){
                int len = fileNames.length;
                fileName = fileNames[len - 1];
            }
        }
        return fileName;
    }

    /**
     * 从url中分割出不带扩展名的文件名
     * @param url
     * @return
     */
    public static String parseFileName2(String url){
        LibLog.d(TAG, "parseFileName()-url["+url+"]");
        String fileName = null;
        if(url != null && url.length() != 0){
            String[] fileNames = url.split("/");
            if(fileNames != null && fileNames.length > 0){
                int len = fileNames.length;
                fileName = fileNames[len - 1];
                if(fileName != null && fileName.length() > 0){
                    // Cuts at the first dot, so "c.tar.gz" becomes "c", and a name starting with a
                    // dot becomes empty.
                    int index = fileName.indexOf(".");
                    if (index >= 0) {
                        fileName = fileName.substring(0,index);
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * 获取本地红外码文件中的红外码
     * @param context
     * @param filename
     * @return
     */
    public static List<byte[]> getFileInfrared(Context context,String filename){

        List<byte[]> irs = new ArrayList<byte[]>();
        // Uses a fresh instance only to run initDir, which updates the shared static path.
        InfraredHelper infraredHelper = new InfraredHelper();
        infraredHelper.initDir(context);
        String dir = infraredHelper.getDir(context);
        LibLog.d(TAG, "getFileInfrared()-filename["+filename+"],dir["+dir+"]");
        try {
            File file = new File(dir, filename);
            if (!isInDir(new File(dir), file)) {
                LibLog.e(TAG, "getFileInfrared()-invalid filename["+filename+"]");
                // An invalid name, a missing file, an I/O error, or a parse exception all leave
                // the empty list in place, so callers cannot tell these cases from a file holding
                // no codes.
                return irs;
            }
            FileInputStream fis = new FileInputStream(file); // 读取一个文件
            // The buffer is sized by available() and filled with a single read call.
            byte[] buffer = new byte[fis.available()]; // 用于保存
            LibLog.d(TAG, "getFileInfrared()-filename["+filename+"]"+"文件大小["+buffer.length+"]");
            fis.read(buffer); // 将文件内容保存到一个数组里
            fis.close(); // 关闭文件输入流

            try {
                irs = ParseCommand.obtainFileInfrareds(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return irs;
    }

    /**
     * 根据红外码生成命令
     */
    public static String getCommandByInfrared(byte[] ir, int deviceTyp){
        String command = null;
        if(ir != null && ir.length > 0) {
            // Only device type 5 is converted. Every other type, and a null or empty array,
            // returns null.
            switch (deviceTyp) {
                case 5:
                    command = getAirCommandByInfrared(ir);
                    break;
            }
        }
        return command;
    }

    private static String getAirCommandByInfrared(byte[] ir) {
        String command = null;
        // At least 23 bytes are needed because bytes 18–22 are read.
        if(ir != null && ir.length > 22){
            int power = ir[18]&0xFF;
            int mode = ir[19]&0xFF;
            int temp = ir[20]&0xFF;
            int wind = ir[21]&0xFF;
            int windDir = ir[22]&0xFF;

            // Values are appended in decimal with no separators, and temperature goes last
            // although it is read third. For example, power 1, mode 2, temp 26, wind 0 and
            // direction 1 give "2" + "1" + "2" + "0" + "1" + "26" = "2120126". Because each byte
            // can be up to 255, the field widths vary.
            command = "2" + power + mode + wind + windDir + temp;
        }
        return command;
    }

    /**
     * 生成在线下载红外码地址
     * @param fileName
     * @return
     */
    public static String getLoadIrURLByFileName(String fileName,int deviceType){

        if(fileName != null && fileName.length() > 0){
            if(deviceType == 5) {
                return "http://ircodes.example/irCode/" + fileName;
            } else if(deviceType == 6) {
                // The check looks for "TV_" anywhere in the name, not only at its start. For
                // example, "123.dat" becomes tv/TV_123.dat, while "TV_123.dat" is kept as it is.
                // Other device types, and empty names, return null.
                if(fileName.indexOf("TV_") >= 0 ) {
                    return "http://ircodes.example/irCode/tv/" + fileName;
                } else {
                    return "http://ircodes.example/irCode/tv/TV_" + fileName;
                }
            }
        }

        return null;
    }

    /**
     * 解析云平台返回的红外设备列表
     * @param json
     * @return
     */
    public static List<InfraredProduct> parseIrJson(String json) {
        int i;
        try {
            JSONObject jsObject = new JSONObject(json);
            JSONObject jsonObject = jsObject.getJSONObject("standardIR");
            // A missing key makes getString throw JSONException, which is caught below, so the
            // method returns null just as it does for an errorcode other than "0".
            String errorcode = jsonObject.getString("errorcode");
            String errorMessage = null;
            if(errorcode == null || !errorcode.equals("0")) {
                errorMessage = jsonObject.getString("errorMessage");
                LibLog.e(TAG, "parseIrJson()-errorMessage["+errorMessage+"],errorcode["+errorcode+"]");
                return null;
            }
            JSONArray iritemJsonArray = jsonObject.getJSONArray("irLists");
            LibLog.d(TAG, "parseIrJson()-iritemJsonArray["+iritemJsonArray+"]");
            if(iritemJsonArray != null) {
                List<InfraredProduct> infraredProducts = new LinkedList<InfraredProduct>();
                int irItemCount = iritemJsonArray.length();
                for(i = 0; i < irItemCount; i++) {
                    JSONObject productJsonObject = iritemJsonArray.getJSONObject(i);
                    String company = productJsonObject.getString("company");
                    String match = productJsonObject.getString("match");
                    String command = productJsonObject.getString("order");
                    String url = productJsonObject.getString("url");
                    // Entries with an empty url are skipped. The remaining fields must still be
                    // present, or the whole parse fails with null.
                    if (url != null && url.length() > 0) {
                        InfraredProduct infraredProduct = new InfraredProduct();
                        infraredProduct.setCommand(command);
                        infraredProduct.setCompany(company);
                        // Drops any fractional part before parsing, so a match of "85.5" is stored
                        // as 85. A non-numeric match throws NumberFormatException, which the
                        // JSONException handler does not catch, so it reaches the caller.
                        int index = match.indexOf(".");
                        if (index >= 0) {
                            match = match.substring(0, index);
                        }
                        infraredProduct.setMatch(Integer.valueOf(match));
                        // Removes every space, including any inside the path, not only at the
                        // ends.
                        url = url.replaceAll(" ", "");
                        infraredProduct.setUrl(url);
                        infraredProducts.add(infraredProduct);
                    }
                }
                LibLog.d(TAG, "parseIrJson()-infraredProducts["+infraredProducts+"]");
                return infraredProducts;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
