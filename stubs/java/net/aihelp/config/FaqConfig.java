// Stand-in for the AIHelp SDK's net.aihelp.config.FaqConfig (the code only fills the builder).
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

public final class FaqConfig {
    private FaqConfig() {}

    public static final class Builder {
        public ShowConversationMoment showConversationMoment;
        public ConversationConfig conversationConfig;

        public Builder setShowConversationMoment(ShowConversationMoment moment) { showConversationMoment = moment; return this; }

        public Builder setConversationConfig(ConversationConfig config) { conversationConfig = config; return this; }
    }
}
