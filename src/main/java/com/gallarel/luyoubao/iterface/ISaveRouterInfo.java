/*
 * Declares two callbacks for implementers: one without arguments and one receiving a RouterInfo.
 */
package com.gallarel.luyoubao.iterface;

import com.gallarel.luyoubao.model.RouterInfo;

public interface ISaveRouterInfo {
	
	void preSaveRouterInfo();
	
	void saveRouterInfo(RouterInfo routerInfo);

}
