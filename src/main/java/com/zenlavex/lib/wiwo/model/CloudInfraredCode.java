/*
 * Finds and downloads infrared code files for one device from a remote service. The constructor
 * reads the device from DeviceDao to fix its device type and the derived IR type. smartMatch posts
 * a learned code to the service and reports the parsed product list. downloadInfraredCode fetches
 * the code file for a chosen product into the directory that InfraredHelper manages. Both paths
 * report through the one CloudInfraredCodeResult: onInfraredProductList or onDownloadSuccess on
 * success, and onFailure with a code otherwise.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.InfraredProduct;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.infrared.InfraredHelper;
import com.zenlavex.lib.wiwo.util.DeviceTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;

/**
 * 远程获取红外码
 * 
 */
public class CloudInfraredCode {
    private static final String TAG = CloudInfraredCode.class.getSimpleName();
    /**
     * Endpoint that smartMatch posts its form to.
     */
    private static final String URL = "http://203.0.113.10:10003/jsp/StandardIR.jsp";
    private static final int TIMEOUT = 15 * 1000;
    private Context mContext;
    private CloudInfraredCodeResult mCloudInfraredCodeResult;
    private AsyncHttpClient client;
    /**
     * IR type as text, computed once from the device type and sent with every match request.
     */
    private String irType;
    private int mDeviceType;
    /**
     * URL of the most recent download request. A finishing download compares its own URL against
     * it to tell whether it has been superseded.
     */
    private String mCurrDownloadUrl;

    public CloudInfraredCode(Context context, String uid, int deviceIndex) {
        mContext = context;
        // The device must already be stored, because getDeviceType is called directly on the
        // lookup result.
        Device device = new DeviceDao(mContext).queryDevice(uid, deviceIndex);
        mDeviceType = device.getDeviceType();
        irType = "" + DeviceTool.deviceType2IrType(mDeviceType);
    }

    /**
     * 匹配红外码
     * 
     * @param command
     * @param ir
     */
    public void smartMatch(String command, byte[] ir) {
        RequestParams params = new RequestParams();
        try {
            // Each value is URL-encoded as UTF-8 before it is added. A null IR type, command or
            // hex code is sent as an empty string, and Brand is always empty.
            params.put("IrType", URLEncoder.encode((irType == null) ? "" : irType, "utf-8"));
            params.put("Brand", URLEncoder.encode("", "utf-8"));
            params.put("Order", URLEncoder.encode((command == null) ? "" : command, "utf-8"));
            // The raw IR bytes are sent as a hex string.
            String irStr = StringUtil.bytesToHexString(ir);
            params.put("IR", URLEncoder.encode((irStr == null) ? "" : irStr, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client = new AsyncHttpClient();
        // The client timeout for this request is 1500 ms.
        client.setTimeout(1500);
        client.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                LibLog.i(TAG, "onSuccess()-response:" + response);
                List<InfraredProduct> infraredProducts = InfraredHelper.parseIrJson(response);
                // A response that parses to no products is reported as onFailure(16), the same
                // code used for a failed request.
                callBack(infraredProducts, 16);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LibLog.e(TAG, "onFailure()-statusCode:" + statusCode + ",error:" + error);
                if (error != null) {
                    error.printStackTrace();
                }
                callBack(null, 16);
            }
        });
    }

    public void downloadInfraredCode(String brand, String infraredName) {
        LibLog.d(TAG, "downloadInfraredCode()-brand:" + brand + ",infraredName:" + infraredName);
        // Only the file name and the stored device type choose the URL; brand is used for logging
        // only.
        String url = InfraredHelper.getLoadIrURLByFileName(infraredName, mDeviceType);
        download(url);
    }

    private void download(String urlStr) {
        // The URL is recorded before the task starts, so a later call replaces it while an earlier
        // download is still running.
        mCurrDownloadUrl = urlStr;
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                InputStream is = null;
                URL url = null;
                URLConnection connection = null;
                InputStream istream = null;
                OutputStream output = null;
                File file = null;
                File dir = null;
                int index = -1;
                int lenghtOfFile = -1;
                byte[] buffer = null;
                Integer result = null;
                String urlStr = params[0];
                try {
                    url = new URL(urlStr);
                    connection = url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.connect();
                    lenghtOfFile = connection.getContentLength();
                    is = url.openStream();
                    LibLog.d(TAG, "loadIR()-length[" + lenghtOfFile + "]");

                    istream = connection.getInputStream();
                    String fileName = InfraredHelper.parseFileName(urlStr);
                    LibLog.d(TAG, "loadIR()-fileName[" + fileName + "]");
                    InfraredHelper infraredHelper = new InfraredHelper();
                    infraredHelper.initDir(mContext);
                    dir = new File(infraredHelper.getDir(mContext));
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    file = new File(infraredHelper.getPath(mContext, urlStr));
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Any existing file at the target path is overwritten from the start.
                    output = new FileOutputStream(file);
                    buffer = new byte[2048];

                    // Copies the response in 2048-byte chunks until read returns -1.
                    while ((index = is.read(buffer)) != -1) {// -1标识文件读取完毕
                        output.write(buffer, 0, index);
                    }

                    output.flush();
                    output.close();
                    istream.close();
                    LibLog.i(TAG, "loadIR()-urlStr[" + urlStr + "]下载成功");
                    // 已有更新的下载请求时返回2，不回调
                    if (mCurrDownloadUrl.equals(urlStr)) {
                        result = 0;
                    } else {
                        result = 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure is reported as -1 only for the latest request; a superseded
                    // download stays silent whether it succeeded or failed.
                    if (mCurrDownloadUrl.equals(urlStr)) {
                        result = -1;
                    } else {
                        result = 2;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null) {
                    if (result != 2) {
                        callback(result);
                    }
                }
            }
        }.execute(urlStr);
    }

    private void callBack(List<InfraredProduct> infraredProducts, int result) {
        if (mCloudInfraredCodeResult != null) {
            // A null list and an empty list both count as failure with the given code.
            if (infraredProducts == null || infraredProducts.size() == 0) {
                mCloudInfraredCodeResult.onFailure(result);
            } else {
                mCloudInfraredCodeResult.onInfraredProductList(infraredProducts);
            }
        }
    }

    private void callback(int result) {
        if (mCloudInfraredCodeResult != null) {
            // Unlike callBack above, this method reports download results: 0 calls
            // onDownloadSuccess, and -1 goes to onFailure.
            if (result == 0) {
                mCloudInfraredCodeResult.onDownloadSuccess();
            } else {
                mCloudInfraredCodeResult.onFailure(result);
            }
        }
    }

    public void setOnCloudInfraredCodeResult(CloudInfraredCodeResult cloudInfraredCodeResult) {
        mCloudInfraredCodeResult = cloudInfraredCodeResult;
    }

    public interface CloudInfraredCodeResult {
        void onInfraredProductList(List<InfraredProduct> infraredProducts);

        void onDownloadSuccess();

        void onFailure(int result);
    }
}
