// Stand-in for the AIHelp SDK's net.aihelp.config.ConversationConfig (setters mutate the builder).
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public final class ConversationConfig {
    public final ConversationIntent intent;
    public final boolean alwaysShowHumanSupportButtonInBotPage;
    public final String welcomeMessage;

    private ConversationConfig(Builder b) {
        intent = b.intent;
        alwaysShowHumanSupportButtonInBotPage = b.alwaysShowHuman;
        welcomeMessage = b.welcomeMessage;
    }

    public static final class Builder {
        private ConversationIntent intent;
        private boolean alwaysShowHuman;
        private String welcomeMessage;

        public Builder setConversationIntent(ConversationIntent i) { intent = i; return this; }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) { alwaysShowHuman = show; return this; }

        public Builder setWelcomeMessage(String message) { welcomeMessage = message; return this; }

        public ConversationConfig build() { return new ConversationConfig(this); }
    }
}
