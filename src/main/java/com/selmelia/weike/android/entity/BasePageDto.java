/*
 * Mutable paging holder with an event type, two long values named first and last salt, and a page
 * index. Each field has a plain getter and setter with no checks.
 */
package com.selmelia.weike.android.entity;

public class BasePageDto {

	private int eventType;
	private long firstSalt;
	private long lastSalt;

	/**
	 * Defaults to 0 until set, and nothing here keeps it non-negative.
	 */
	private int pageIndex;

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public long getFirstSalt() {
		return firstSalt;
	}

	public void setFirstSalt(long firstSalt) {
		this.firstSalt = firstSalt;
	}

	public long getLastSalt() {
		return lastSalt;
	}

	public void setLastSalt(long lastSalt) {
		this.lastSalt = lastSalt;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

}
