/*
 * Static LitePal queries and updates for stored routers. Routers are found by row id or by either
 * band's MAC address, and listed when recordstate is 1. A router is edited by loading its row,
 * changing one field and writing it back by id, and the int results are affected row counts.
 */
package com.gallarel.luyoubao.db;

import android.content.ContentValues;

import com.gallarel.luyoubao.model.ModouRouter;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ModouRouterTable {

    /**
     * 查询所有有效路由器
     *
     * @return List<ModouRouter>
     */
    public static List<ModouRouter> findAllRouters() {
        // Only rows with recordstate 1 are returned, with the highest state first.
        return DataSupport.where("recordstate = 1").order("state desc").find(ModouRouter.class);
    }

    /**
     * 更新属性
     *
     * @param modouRouter ModouRouter
     * @return 行数
     */
    public static int updateRouter(ModouRouter modouRouter) {
        return modouRouter.update(modouRouter.getId());
    }

    public static int deleteRouter(int routerId) {
        return DataSupport.delete(ModouRouter.class, routerId);
    }

    public static void resetState() {
        // ContentValues is used because a model update would skip the default value 0. updateAll
        // with no condition sets state 0 on every router row.
        ContentValues contentValue = new ContentValues();
        contentValue.put("state", 0);
        //更新所有数据
        DataSupport.updateAll(ModouRouter.class, contentValue);
    }

    public static ModouRouter findRouterByMac(String mac) {
        ModouRouter router = null;
        //查询2.4g或者5g地址
        List<ModouRouter> results = DataSupport.where("mac2g = ? or mac5g = ?", mac, mac).find(ModouRouter.class);
        if (results != null && !results.isEmpty()) {
            router = results.get(0);
        }

        return router;
    }

    public static ModouRouter findById(int id) {
        return DataSupport.find(ModouRouter.class, id);
    }

    //更新路由器名称
    public static int updateRouterName(String name, int id) {
        // The count stays 0 when no row has this id, so the caller sees that nothing was updated.
        int count = 0;
        ModouRouter router = findById(id);
        if (router != null) {
            router.setNickname(name);
            count = router.update(id);
        }

        return count;
    }

    public static int updateSsid(String ssid, int id) {
        int count = 0;
        ModouRouter router = findById(id);
        if (router != null) {
            router.setSsid(ssid);
            count = router.update(id);
        }
        return count;
    }
}
