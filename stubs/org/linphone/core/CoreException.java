// Stand-in for the Linphone SDK's org.linphone.core.CoreException (a checked exception).
package org.linphone.core;

public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }
}
