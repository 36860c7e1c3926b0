// Stand-in for the AIHelp SDK's net.aihelp.config.UserConfig.
package net.aihelp.config;

public final class UserConfig {
    public final String userId;
    public final String serverId;
    public final String userName;

    private UserConfig(String userId, String serverId, String userName) {
        this.userId = userId;
        this.serverId = serverId;
        this.userName = userName;
    }

    @Override
    public String toString() { return "UserConfig{userId=" + userId + ", serverId=" + serverId + ", userName=" + userName + "}"; }

    public static final class Builder {
        private String userId;
        private String serverId;
        private String userName;

        public Builder setUserId(String id) { userId = id; return this; }

        public Builder setServerId(String id) { serverId = id; return this; }

        public Builder setUserName(String name) { userName = name; return this; }

        public UserConfig build() { return new UserConfig(userId, serverId, userName); }
    }
}
