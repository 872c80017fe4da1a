/*
 * Encodes full group details as a 32-byte group ID, a 32-byte creator ID, a 2-byte name length
 * with the UTF-8 name, a 32-byte member hash, a 2-byte member count, and one 32-byte ID per
 * member. The fixed-size fields are raw bytes with no prefix, so each ID and hash must encode to
 * exactly 32 bytes for the buffer size and valueOf's reads to agree. The constructor only stores
 * values. getBytes derives the name length and member count from the name and list, while valueOf
 * stores them in groupNameLength and memberCount.
 */
package net.quatenex.weixinserver.message.resp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.util.CommonUtils;

/**
 * 群组详情消息返回
 * 
 *
 */
public class GroupDetailRespMessage extends AbstractMessage {
    
    public GroupDetailRespMessage() {
    	
    }
    
    public GroupDetailRespMessage(String groupId,
			String groupName, String groupMemberHash, List<String> memberUserIds, String creatorId) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupMemberHash = groupMemberHash;
		this.memberUserIds = memberUserIds;
		this.creatorId = creatorId;
	}
    
    private short groupNameLength;
    private short memberCount;
    
    private String groupId;
    private String groupName;
    private String groupMemberHash;
    private List<String> memberUserIds;//成员列表
    private String creatorId;

    @Override
    public byte[] getBytes() {
    	// The name is encoded once, and the result is reused for both the buffer size and the
    	// length prefix.
    	byte[] grouoNameBuff = CommonUtils.getBytes(groupName, "UTF-8");
    	
        // For example, a 6-byte name and 3 members give 96 + 2 + 6 + 2 + 96 = 202 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(32+32+32+2+grouoNameBuff.length+2+32*memberUserIds.size());

        buffer.put(CommonUtils.getBytes(groupId, "UTF-8"));
        buffer.put(CommonUtils.getBytes(creatorId, "UTF-8"));
        // Both lengths are cast to short, so a name over 32767 bytes or more than 32767 members
        // wraps to a negative value and does not round-trip.
        buffer.putShort((short)grouoNameBuff.length);
        buffer.put(grouoNameBuff);
        buffer.put(CommonUtils.getBytes(groupMemberHash, "UTF-8"));
        
        buffer.putShort((short)memberUserIds.size());
        for(String userId : memberUserIds) {
        	buffer.put(CommonUtils.getBytes(userId, "UTF-8"));
        }
        
        ((Buffer) buffer).flip();
        byte[] bb = new byte[buffer.remaining()];
        buffer.get(bb);
        
        return bb;
    }

    @Override
    public AbstractMessage valueOf(byte[] bb) {
        ByteBuffer buffer = ByteBuffer.wrap(bb);
        
        bb = new byte[32];
        buffer.get(bb);
        this.groupId = CommonUtils.newString(bb, "UTF-8");
        
        // The same 32-byte array is reused, because the creator ID has the same fixed width as the
        // group ID.
        buffer.get(bb);
        this.creatorId = CommonUtils.newString(bb, "UTF-8");
        
        short gLen = buffer.getShort();
        this.groupNameLength = gLen;
        // The name length comes from the frame; a negative value makes the array allocation throw
        // NegativeArraySizeException.
        bb = new byte[gLen];
        buffer.get(bb);
        this.groupName = CommonUtils.newString(bb, "UTF-8");
        
        bb = new byte[32];
        buffer.get(bb);
        this.groupMemberHash = CommonUtils.newString(bb, "UTF-8");
        
        this.memberCount = buffer.getShort();
        // A fresh list replaces whatever was held; a zero or negative count leaves it empty.
        this.memberUserIds = new ArrayList<String>();
        for(int i = 0; i < memberCount; i++) {
        	bb = new byte[32];
        	buffer.get(bb);
        	memberUserIds.add(CommonUtils.newString(bb, "UTF-8"));
        }
        
        return this;
    }

    public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}
	
	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}

	public void setMemberUserIds(List<String> memberUserIds) {
		this.memberUserIds = memberUserIds;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public short getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(short memberCount) {
		this.memberCount = memberCount;
	}

	public short getGroupNameLength() {
		return groupNameLength;
	}

	public void setGroupNameLength(short groupNameLength) {
		this.groupNameLength = groupNameLength;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMemberUserIds() {
		return memberUserIds;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	@Override
    public int getCommand() {
        return -2147478016;
    }
}
