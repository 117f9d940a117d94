package com.lanletia.fragments.rapid_deployment.model;

/**
 * A new token of the shift service, from the token refresh or the sign-up (which also gives the
 * user id).
 */
public class ReAuthTokenResponse {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private String userId;

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }
    }
}
