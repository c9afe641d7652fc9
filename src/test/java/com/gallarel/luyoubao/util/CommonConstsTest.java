/*
 * The keys of MATRIX_STATE_ACTIONS are string resource ids, and their iteration order must be the
 * three status groups in this order, since the list is compared as one string.
 */
package com.gallarel.luyoubao.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonConstsTest {

    @Test
    public void statusActionGroupsResolveToTheAppsStrings() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> groups = new ArrayList<String>();
        for (Integer group : CommonConsts.MATRIX_STATE_ACTIONS.keySet()) {
            groups.add(context.getString(group));
        }
        assertEquals("[状态, 网络信息, 高级]", groups.toString());
    }
}
