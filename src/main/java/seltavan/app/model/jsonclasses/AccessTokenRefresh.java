/*
 * Holds a token response's access token, refresh token, lifetime and token type, and reports
 * whether the tokens are usable.
 */
package seltavan.app.model.jsonclasses;

public class AccessTokenRefresh extends BaseJsonClass {

    private String access_token;
    private long expires_in;
    private String refresh_token;
    private String token_type;

    public AccessTokenRefresh() {
    }

    public String getAccessToken() {
        return access_token;
    }

    public long getExpiresIn() {
        return expires_in;
    }

    public String getRefreshToken() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    /**
     * True only when both tokens are non-null and non-empty and expires_in is nonzero; token_type
     * is not checked, and a negative expires_in still passes.
     */
    public boolean isValidAccessToken() {

        return !(
                this.access_token == null
                || this.access_token.isEmpty()
                || this.refresh_token == null
                || this.refresh_token.isEmpty()
                || this.expires_in == 0);
    }

}
