// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError (the library is not served here):
// the failure of a request (no connection, an HTTP error status, or a body that is not JSON).
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
