// Stand-in for android.net.sip.SipException (android.net.sip is absent from Android SDK 35).
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }
}
