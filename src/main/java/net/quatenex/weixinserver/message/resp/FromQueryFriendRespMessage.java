/*
 * Encodes a friend-list query reply as a 2-byte update flag followed, only when the flag is 1, by
 * a 32-byte user ID, a 4-byte friend count, one 32-byte ID per friend and a 32-byte list hash. IDs
 * and the hash are written as raw UTF-8 bytes with no length prefix, so each must be 32 bytes for
 * valueOf's fixed reads to line up. setFriendUserIdList keeps friendUserIdNum equal to the list
 * size, and valueOf appends to the list already held.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 查询好友列表响应
 * 
 */
public class FromQueryFriendRespMessage extends AbstractMessage {
    
    // 1表示需要更新，其他值表示不需要更新
    private short isNeedUpdateFriend;
    // 自己的ID
    private String userId;
    // 好友总数
    private int friendUserIdNum;
    // 好友ID列表
    private List<String> friendUserIdList = new ArrayList<String>();
    // 好友列表的哈希值
    private String friendHash;

    @Override
    public byte[] getBytes() {
        // The constants add up to 70, which equals 2 + 32 + 4 + 32 for the flag, user ID, count
        // and hash. Three friends therefore allocate 70 + 96 = 166 bytes, and flip trims the
        // output to what was actually written.
        ByteBuffer buffer = ByteBuffer.allocate(16 + 32 + 4 + friendUserIdList.size() * 32 + 16 + 2);

        buffer.putShort(isNeedUpdateFriend);
        // Any flag value other than 1 ends the frame after its 2 bytes.
        if (isNeedUpdateFriend == 1){
        	buffer.put(CommonUtils.getBytes(userId, "UTF-8"));
        	buffer.putInt(friendUserIdNum);
        	for (String item : friendUserIdList) {
        		buffer.put(CommonUtils.getBytes(item, "UTF-8"));
			}
        	buffer.put(CommonUtils.getBytes(friendHash, "UTF-8"));
        }
        
        ((Buffer) buffer).flip();
        byte[] bb = new byte[buffer.remaining()];
        buffer.get(bb);
        
        return bb;
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);

        isNeedUpdateFriend = buffer.getShort();
        if (isNeedUpdateFriend == 1) {
        	// A single 32-byte array is reused for the user ID, each friend ID and the hash, and
        	// each read overwrites it before conversion.
        	bb = new byte[32];
        	buffer.get(bb);
        	userId = CommonUtils.newString(bb, "UTF-8");
        	friendUserIdNum = buffer.getInt();
        	// The loop runs for the count taken from the frame; a zero or negative count adds
        	// nothing.
        	for (int i = 0; i < friendUserIdNum; i++) {
        		buffer.get(bb);
        		friendUserIdList.add(CommonUtils.newString(bb, "UTF-8"));
			}
        	buffer.get(bb);
        	friendHash = CommonUtils.newString(bb, "UTF-8");
        }
        
        return this;
    }
    
    public short getIsNeedUpdateFriend() {
		return isNeedUpdateFriend;
	}

	public void setIsNeedUpdateFriend(short isNeedUpdateFriend) {
		this.isNeedUpdateFriend = isNeedUpdateFriend;
	}

	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public int getFriendUserIdNum() {
		return friendUserIdNum;
	}

	public void setFriendUserIdNum(int friendUserIdNum) {
		this.friendUserIdNum = friendUserIdNum;
	}


	public List<String> getFriendUserIdList() {
		return friendUserIdList;
	}

	public void setFriendUserIdList(List<String> friendUserIdList) {
		// A null or empty list is ignored, so the previous list and count are kept.
		if(friendUserIdList == null || friendUserIdList.isEmpty()) return;
		
		this.friendUserIdNum = friendUserIdList.size();
		this.friendUserIdList = friendUserIdList;
	}


	public String getFriendHash() {
		return friendHash;
	}

	public void setFriendHash(String friendHash) {
		this.friendHash = friendHash;
	}


	@Override
    public int getCommand() {
        return -2147475200;
    }
}
