// Stand-in for the Linphone SDK's org.linphone.core.TransportType.
package org.linphone.core;

public enum TransportType {
    Udp, Tcp, Tls
}
