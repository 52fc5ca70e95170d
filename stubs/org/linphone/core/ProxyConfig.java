// Stand-in for the Linphone SDK's org.linphone.core.ProxyConfig: the stand-in Core keeps accounts only, so the
// app's proxy-config calls (clearProxyConfig, setDefaultProxyConfig(null)) need just the type.
package org.linphone.core;

public class ProxyConfig {
}
