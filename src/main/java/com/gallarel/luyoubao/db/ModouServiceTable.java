/*
 * Static LitePal access to the catalog of services, filled from AppInfo records and looked up by
 * row id or package id.
 */
package com.gallarel.luyoubao.db;

import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouService;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ModouServiceTable {

    public static int getCount() {
        return DataSupport.count(ModouService.class);
    }

    public static ModouService findById(int id) {
        return DataSupport.find(ModouService.class, id);
    }

    public static ModouService findByPackageId(String packageId) {
        ModouService modouService = null;
        // The first row with this package id is used, and null is returned when none exists.
        List<ModouService> services = DataSupport.where("packageid = ?", packageId).find(ModouService.class);
        if (services != null && !services.isEmpty()) {
            modouService = services.get(0);
        }
        return modouService;
    }

    public static void insertService(AppInfo appInfo) {
        // Fields are copied from AppInfo, with display_name stored as the original name. There is
        // no check for an existing package id, so each call saves a new row.
        ModouService modouService = new ModouService();
        modouService.setDescription(appInfo.getDescription());
        modouService.setName(appInfo.getName());
        modouService.setIconUrl(appInfo.getIcon_url());
        modouService.setPackageId(appInfo.getPackage_id());
        modouService.setOriginalName(appInfo.getDisplay_name());
        modouService.setVersion(appInfo.getVersion());
        modouService.save();
    }

}
