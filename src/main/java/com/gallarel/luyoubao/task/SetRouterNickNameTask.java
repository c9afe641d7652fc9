/*
 * Saves a router nickname to the local database on a background thread. The caller fills context,
 * routerId and nickname through the setters before execute, and doInBackground writes them with
 * RouterInfoTable.setNickname on the shared MogubaoDb instance. Nothing is reported back once the
 * write finishes.
 */
package com.gallarel.luyoubao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;

public class SetRouterNickNameTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	
	private int routerId;
	
	private String nickname;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getRouterId() {
		return routerId;
	}

	public void setRouterId(int routerId) {
		this.routerId = routerId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MogubaoDb db = MogubaoDb.getInstance(context);
		RouterInfoTable.setNickname(db, routerId, nickname);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
