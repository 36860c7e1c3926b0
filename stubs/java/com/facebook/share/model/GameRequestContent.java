// Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent.
package com.facebook.share.model;

/**
 * Only title, message and to are kept, while the SDK's builder also sets recipients, data, filters
 * and action type.
 */
public final class GameRequestContent {
    private final String title;
    private final String message;
    private final String to;

    private GameRequestContent(String title, String message, String to) {
        this.title = title;
        this.message = message;
        this.to = to;
    }

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public String getTo() { return to; }

    @Override
    public String toString() { return "GameRequestContent{title=" + title + ", message=" + message + ", to=" + to + "}"; }

    public static final class Builder {
        private String title;
        private String message;
        private String to;

        public Builder setTitle(String t) { title = t; return this; }

        public Builder setMessage(String m) { message = m; return this; }

        public Builder setTo(String t) { to = t; return this; }

        public GameRequestContent build() { return new GameRequestContent(title, message, to); }
    }
}
