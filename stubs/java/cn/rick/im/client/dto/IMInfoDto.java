/** Stand-in for the cn.rick IM client's IMInfoDto (the original is not available): the target of a chat screen, either one user or one group. */
package cn.rick.im.client.dto;

import java.io.Serializable;

public class IMInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean group;
    private final UserDto userDto;
    private final GroupinfoDto groupinfoDto;

    public IMInfoDto(boolean isGroup, UserDto userDto, GroupinfoDto groupinfoDto) {
        this.group = isGroup;
        this.userDto = userDto;
        this.groupinfoDto = groupinfoDto;
    }

    public boolean isGroup() {
        return group;
    }

    public UserDto getUserDto() {
        return userDto;
    }

    public GroupinfoDto getGroupinoDto() {
        return groupinfoDto;
    }
}
