/*
 * Groups two notice lists, home and spoken, each paired with its own int count. The counts are set
 * separately from the lists, so nothing here makes them equal to the list sizes. Both lists start
 * null and both counts start at 0.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class Discover {
	
	private List<MsgNotice> homeMsgNotices;
	
	private List<MsgNotice> spokenMsgNotices;
	
	private int homeCount;
	private int spokenCount;

	public List<MsgNotice> getHomeMsgNotices() {
		return homeMsgNotices;
	}

	public void setHomeMsgNotices(List<MsgNotice> homeMsgNotices) {
		this.homeMsgNotices = homeMsgNotices;
	}

	public List<MsgNotice> getSpokenMsgNotices() {
		return spokenMsgNotices;
	}

	public void setSpokenMsgNotices(List<MsgNotice> spokenMsgNotices) {
		this.spokenMsgNotices = spokenMsgNotices;
	}

	public int getHomeCount() {
		return homeCount;
	}

	public void setHomeCount(int homeCount) {
		this.homeCount = homeCount;
	}

	public int getSpokenCount() {
		return spokenCount;
	}

	public void setSpokenCount(int spokenCount) {
		this.spokenCount = spokenCount;
	}
	
	

}
