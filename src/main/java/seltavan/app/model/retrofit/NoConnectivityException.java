package seltavan.app.model.retrofit;

import java.io.IOException;

/**
 * Thrown for a request made while the device is offline and no cached answer exists.
 */
public class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "No network available, please check your WiFi or Data connection.";
    }
}
