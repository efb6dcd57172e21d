package seltavan.app.model.jsonclasses;

import java.util.HashMap;

public class NativeLoginUnauthorizedError extends BaseJsonClass {

    private static final HashMap<String, Integer> ErrorMessages;

    // Maps server error codes to string resource ids
    static {
        ErrorMessages = new HashMap<>();

        ErrorMessages.put("Unauthorised", 2131755452);
        ErrorMessages.put("InvalidUser", 2131755441);
        ErrorMessages.put("NotAllowedIp", 2131755442);

        ErrorMessages.put("AccountIsLocked", 2131755435);
        ErrorMessages.put("ExpiredUser", 2131755437);
        ErrorMessages.put("TooManyUsers", 2131755451);
        ErrorMessages.put("AccountDeactivated", 2131755434);
        ErrorMessages.put("MustChangePwd", 2131755453);
        ErrorMessages.put("TwoFactorAuth_Mobile_Unavailable", 2131755433);
    }

    private String ErrorCode;

    public int getErrorMessageResourceId() {
        int resourceId;
        try {
            // An unknown or null ErrorCode makes get return null. Unboxing that into int throws,
            // which routes to the "Unauthorised" fallback.
            resourceId = ErrorMessages.get(ErrorCode);
        } catch (Exception e) {
            resourceId = ErrorMessages.get("Unauthorised");
        }
        return resourceId;
    }

}
