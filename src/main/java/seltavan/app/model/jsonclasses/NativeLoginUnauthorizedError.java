/*
 * Turns the error code sent with an unauthorized native-login response into an Android string
 * resource id. It reads a static table of known codes and falls back to the generic unauthorised
 * message for any code it does not know.
 */
package seltavan.app.model.jsonclasses;

import java.util.HashMap;
import seltavan.app.R;

public class NativeLoginUnauthorizedError extends BaseJsonClass {

    private static final HashMap<String, Integer> ErrorMessages;

    // Maps server error codes to string resource ids
    static {
        ErrorMessages = new HashMap<>();

        ErrorMessages.put("Unauthorised", R.string.unauthorised);
        ErrorMessages.put("InvalidUser", R.string.unauthorised_invalid_user);
        ErrorMessages.put("NotAllowedIp", R.string.unauthorised_not_allowed_ip);

        ErrorMessages.put("AccountIsLocked", R.string.unauthorised_account_locked);
        ErrorMessages.put("ExpiredUser", R.string.unauthorised_expired_user);
        ErrorMessages.put("TooManyUsers", R.string.unauthorised_too_many_users);
        ErrorMessages.put("AccountDeactivated", R.string.unauthorised_account_deactivated);
        ErrorMessages.put("MustChangePwd", R.string.unauthorised_change_password);
        ErrorMessages.put("TwoFactorAuth_Mobile_Unavailable", R.string.unauthorised_two_factor_mobile_unavailable);
    }

    private String ErrorCode;

    public int getErrorMessageResourceId() {
        int resourceId;
        try {
            // For an unknown or null ErrorCode, get returns null, and unboxing it into the int
            // throws a NullPointerException. The catch handles that. For example, "Foo" gives
            // null, which throws, so the method returns R.string.unauthorised.
            resourceId = ErrorMessages.get(ErrorCode);
        } catch (Exception e) {
            resourceId = ErrorMessages.get("Unauthorised");
        }
        return resourceId;
    }

}
