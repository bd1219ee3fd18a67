// Stand-in for the Facebook SDK: an access token with its user, permissions and data-access expiry.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date dataAccessExpirationTime;

    /** A null dataAccessExpirationTime means data access does not expire. */
    public AccessToken(String token, String userId, Collection<String> permissions, Date dataAccessExpirationTime) {
        this.token = token;
        this.userId = userId;
        this.permissions = (permissions == null)
                ? Collections.emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.dataAccessExpirationTime = (dataAccessExpirationTime == null)
                ? null : new Date(dataAccessExpirationTime.getTime());
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * This stub only keeps the token in a static field, so it is lost when the process ends; the
     * Facebook SDK also caches the current token and tells token trackers of the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isDataAccessExpired() {
        return dataAccessExpirationTime != null && new Date().after(dataAccessExpirationTime);
    }
}
