/*
 * Reads a DNS TXT record from the router in the background, lets CommonUtil decode it, and stores
 * the decoded hardware/software version and channel in the router's database row. Back on the UI
 * thread, it reloads that row by routerId and hands it to MoreDeviceDetailActivity when that is
 * the context.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gallarel.luyoubao.MoreDeviceDetailActivity;
import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.util.dns.DnsUtil;

public class MatrixTxtRecordTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "MatrixTxtRecordTask";
    private Context context;
    /**
     * Row id read back in onPostExecute; it must be set through setRouterId before execute,
     * otherwise the default 0 is looked up.
     */
    private int routerId;

    public MatrixTxtRecordTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        DnsUtil du = new DnsUtil();
        String dnsTxt = du.getTxtRecord(CommonUtil.getRouterIp(context), "vendor.example");
        LogUtil.debug(TAG, "dnsTxt:" + dnsTxt);
        // The decode call runs even when the lookup returned nothing, but the database is only
        // touched below when the record is non-empty.
        CommonUtil.decodeDnsTxtRecord(dnsTxt, context);
        // The decoded versions ("hardware/software") and channel go to the router's row, which the screen reads.
        if (!TextUtils.isEmpty(dnsTxt)) {
            MogubaoDb db = MogubaoDb.getInstance(context);
            RouterInfoTable.updateVersion(db, CommonUtil.get2gmac(context), CommonUtil.getHwver(context) + "/" + CommonUtil.getSwver(context));
            RouterInfoTable.updateChannel(db, CommonUtil.get2gmac(context), CommonUtil.get5gmac(context), CommonUtil.getChannel(context));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The row is re-read whether or not the background step wrote anything, so the screen gets
        // the stored values in either case.
        if (context instanceof MoreDeviceDetailActivity) {
            MogubaoDb db = MogubaoDb.getInstance(context);
            RouterInfo ri = RouterInfoTable.fetchDataById(db, routerId);
            ((MoreDeviceDetailActivity) context).refreshVersionData(ri);
        }
        super.onPostExecute(result);
    }

    public void setRouterId(int routerId) {
        this.routerId = routerId;
    }
}
