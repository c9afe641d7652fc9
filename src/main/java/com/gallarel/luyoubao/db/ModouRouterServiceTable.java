/*
 * LitePal-backed access to the link rows between a router id and a service id, each holding a
 * state and add and modify times. insertRouterService goes through findDataByRouterAndService, so
 * a given pair is inserted at most once by this path. The update helpers write back by the row's
 * own id, so they need an object that was already saved and carries its id.
 */
package com.gallarel.luyoubao.db;

import com.gallarel.luyoubao.model.ModouRouterService;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ModouRouterServiceTable {

    // 根据路由器和服务id查询对象
    public static ModouRouterService findDataByRouterAndService(int routerId, int serviceId) {
        ModouRouterService modouRouterService = null;
        // Ids are bound as strings. If several rows match, the first one returned is used, and
        // null means there is no binding.
        List<ModouRouterService> results = DataSupport.where("router = ? and service = ?",
                String.valueOf(routerId), String.valueOf(serviceId)).find(ModouRouterService.class);
        if (results != null && !results.isEmpty()) {
            modouRouterService = results.get(0);
        }
        return modouRouterService;
    }

    // 获取路由器下所有的服务
    public static List<ModouRouterService> findDataByRouter(int routerId) {
        // Sorting by state descending lists rows with a higher state, such as the 1 set on insert,
        // first.
        return DataSupport.where("router = ?", String.valueOf(routerId)).order("state desc").find(ModouRouterService.class);
    }

    // 绑定路由器与服务的关系
    public static ModouRouterService insertRouterService(int routerId, int serviceId) {
        ModouRouterService modouRouterService = findDataByRouterAndService(routerId, serviceId);
        // A new binding starts in state 1, with add and modify times both taken from the same
        // clock reading.
        if(modouRouterService == null){
            modouRouterService = new ModouRouterService();
            modouRouterService.setState(1);
            modouRouterService.setService(serviceId);
            long localTime = System.currentTimeMillis();
            modouRouterService.setModifyTime(localTime);
            modouRouterService.setRouter(routerId);
            modouRouterService.setAddTime(localTime);
            modouRouterService.save();
            // Querying again after save returns the stored row instead of the local object.
            modouRouterService = findDataByRouterAndService(routerId, serviceId);
        }
        return modouRouterService;
    }

    // 更新状态
    public static void updateState(ModouRouterService modouRouterService, int state){
        modouRouterService.setState(state);
        if (state == 0) {
            // LitePal update skips fields that hold Java default values, so state 0 must be marked
            // with setToDefault or it would not be written.
            modouRouterService.setToDefault("state");
        }
        modouRouterService.update(modouRouterService.getId());
    }

    // 更新最后修改时间
    public static void updateModifyTime(ModouRouterService modouRouterService, long time){
        modouRouterService.setModifyTime(time);
        modouRouterService.update(modouRouterService.getId());
    }

    public static void deleteRouterService(int id){
        DataSupport.delete(ModouRouterService.class, id);
    }

    public static void deleteRouterServiceByRouter(int router){
        // Removes every binding for the router in one statement, and leaves its messages in their
        // own table.
        DataSupport.deleteAll(ModouRouterService.class,"router = ?", String.valueOf(router));
    }

}
