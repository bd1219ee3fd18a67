// Stand-in for the Play Age Signals API: the user's age signals.
package com.google.android.play.agesignals;

public class AgeSignalsResult {
    private final Integer userStatus;

    private AgeSignalsResult(Integer userStatus) {
        this.userStatus = userStatus;
    }

    /** The user's verification or supervision status code; may be null. */
    public Integer userStatus() {
        return userStatus;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Integer userStatus;

        private Builder() {
        }

        public Builder setUserStatus(Integer userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        public AgeSignalsResult build() {
            return new AgeSignalsResult(userStatus);
        }
    }
}
