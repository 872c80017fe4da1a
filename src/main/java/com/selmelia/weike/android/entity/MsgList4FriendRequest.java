/*
 * Subclass of MsgList that adds no fields or methods, only its own serialVersionUID.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.entity.chat.MsgList;

public class MsgList4FriendRequest extends MsgList {

	private static final long serialVersionUID = -6145513755550704017L;

}
