// Stand-in for the AIHelp SDK's net.aihelp.config.enums.ShowConversationMoment.
package net.aihelp.config.enums;

public enum ShowConversationMoment { AFTER_MARKING_UNHELPFUL, ALWAYS }
