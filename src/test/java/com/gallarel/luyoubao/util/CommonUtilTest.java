/*
 * Checks CommonUtil's SharedPreferences cache and its pure helpers under Robolectric. Setters are
 * read back either through CommonUtil's getters or straight from the CACHE_LUYOUBAO preferences,
 * so the two sides must use the same keys. A DNS TXT record is decoded into router facts. Version
 * comparison, size and speed formatting, and relative time text are checked with worked values.
 */
package com.gallarel.luyoubao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarel.luyoubao.enumeration.RouterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.litepal.LitePalApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class CommonUtilTest {

    /**
     * Robolectric's application, backing the same preferences file that CommonUtil writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences cache() {
        return context.getSharedPreferences(CommonConsts.CACHE_LUYOUBAO, Context.MODE_PRIVATE);
    }

    @Test
    public void settersAndGettersShareTheCacheKeys() {
        CommonUtil.setRouterIp(context, "127.0.0.1");
        CommonUtil.setBssid(context, "AA:BB:CC:DD:EE:01");
        CommonUtil.setRouterType(context, RouterType.TYPE_MATRIX);
        CommonUtil.setIsFirstAdded(true, context);
        CommonUtil.setRomUpgrading(context, true);

        assertEquals("127.0.0.1", cache().getString(CommonConsts.CACHE_ROUTER_IP, null));
        assertEquals("AA:BB:CC:DD:EE:01", cache().getString(CommonConsts.CACHE_BSSID, null));
        assertEquals(RouterType.TYPE_MATRIX, CommonUtil.getRouterType(context));
        // With the router type set to TYPE_MATRIX, the support check passes.
        assertTrue(CommonUtil.supportCheck(context));
        assertTrue(cache().getBoolean(CommonConsts.CACHE_IS_FIRST_ADDED, false));
        assertTrue(CommonUtil.getRomUpgrading(context));
        // Only upgrading was set; the download flag stays at its false default.
        assertFalse(CommonUtil.getRomDownloading(context));
    }

    @Test
    public void dnsTxtRecordFillsTheRouterFactsDiscoveryCopiesIntoTheRouterRow() {
        // Space-separated key=value pairs, with the 2.4G and 5G MACs joined by ';' in a single
        // field; the MACs come back upper-cased.
        CommonUtil.decodeDnsTxtRecord("channel=op 2gmac=aa:bb:cc:dd:ee:01;5gmac=aa:bb:cc:dd:ee:02 swver=1.6.10 hwver=M101", context);

        assertEquals("op", CommonUtil.getChannel(context));
        assertEquals("AA:BB:CC:DD:EE:01", CommonUtil.get2gmac(context));
        assertEquals("AA:BB:CC:DD:EE:02", CommonUtil.get5gmac(context));
        assertEquals("1.6.10", CommonUtil.getSwver(context));
        assertEquals("M101", CommonUtil.getHwver(context));
    }

    @Test
    public void versionsCompareByNumberPerDottedPart() {
        // Parts compare as numbers: 9 < 26, "09" < "10", a version that is a shorter prefix is
        // smaller, equal versions are not smaller, and 2 > 1 decides at once.
        assertTrue(CommonUtil.versionSmallerThanComparedVersion("1.1.9", "1.1.26"));
        assertTrue(CommonUtil.versionSmallerThanComparedVersion("1.6.09", "1.6.10"));
        assertTrue(CommonUtil.versionSmallerThanComparedVersion("1.6", "1.6.1"));
        assertFalse(CommonUtil.versionSmallerThanComparedVersion("1.1.26", "1.1.26"));
        assertFalse(CommonUtil.versionSmallerThanComparedVersion("2.0", "1.9.99"));
    }

    @Test
    public void sizesAndSpeedsFormatWithTheirUnits() {
        // The input is in KB: 512 stays KB, 1536/1024 gives "1.50MB" and 2*1024*1024 gives
        // "2.00GB"; speeds use a lower-case b and one decimal place, as in 2048 → "2.0Mb".
        assertEquals("512KB", CommonUtil.formatSizeUnit(512));
        assertEquals("1.50MB", CommonUtil.formatSizeUnit(1536));
        assertEquals("2.00GB", CommonUtil.formatSizeUnit(2 * 1024 * 1024));
        assertEquals("100Kb", CommonUtil.formatSizeUnitSmallBForSpeedlimit(100));
        assertEquals("2.0Mb", CommonUtil.formatSizeUnitSmallBForSpeedlimit(2048));
        // Times are in milliseconds from start to end: 59 s gives the just-now text, and 7,200,005
        // ms gives the two-hours-ago text.
        assertEquals("刚刚", CommonUtil.timeDistance(0, 59 * 1000));
        assertEquals("2小时前", CommonUtil.timeDistance(0, 2 * 60 * 60 * 1000 + 5));
    }
}
