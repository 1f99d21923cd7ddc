/** Stand-in for the cn.rick IM client's IMContactHistoryModel (the original is not available): one conversation row (peer or group, unread count, last message) read from IMDBService. */
package cn.rick.im.client.dto;

public class IMContactHistoryModel {

    private final boolean group;
    private final UserDto userDto;
    private final GroupinfoDto groupInfo;
    private final int unreadcount;
    private final MessageDto lastMessage;

    public IMContactHistoryModel(boolean isGroup, UserDto userDto, GroupinfoDto groupInfo,
            int unreadcount, MessageDto lastMessage) {
        this.group = isGroup;
        this.userDto = userDto;
        this.groupInfo = groupInfo;
        this.unreadcount = unreadcount;
        this.lastMessage = lastMessage;
    }

    public boolean isGroup() {
        return group;
    }

    public UserDto getUserDto() {
        return userDto;
    }

    public GroupinfoDto getGroupInfo() {
        return groupInfo;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public MessageDto getLastMessage() {
        return lastMessage;
    }
}
