// Stand-in for the Facebook SDK: what a GameRequestDialog sends.
package com.facebook.share.model;

/**
 * Unlike the SDK's class, which is Parcelable, this stub implements no interface, so it cannot be
 * placed in an Intent or Bundle.
 */
public final class GameRequestContent {

    public enum ActionType {
        SEND,
        ASKFOR,
        TURN
    }

    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    private final String title;
    private final String message;
    private final ActionType actionType;
    private final Filters filters;
    private final String to;
    private final String objectId;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.actionType = builder.actionType;
        this.filters = builder.filters;
        this.to = builder.to;
        this.objectId = builder.objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public Filters getFilters() {
        return filters;
    }

    /** Recipients, comma-separated. */
    public String getTo() {
        return to;
    }

    public String getObjectId() {
        return objectId;
    }

    public static class Builder {
        private String title;
        private String message;
        private ActionType actionType;
        private Filters filters;
        /**
         * Only the comma-separated string is kept; the SDK's builder also takes a recipient list.
         */
        private String to;
        private String objectId;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
