/*
 * Checks the host name of an HTTPS session by handing it to the platform's default verifier, after
 * refusing a null host name or session.
 */
package com.zalratec.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HTTPS 主机名校验，交给系统默认的校验器处理
 */
class StrictHostVerifier implements HostnameVerifier {
    final HttpsConnector owner;

    StrictHostVerifier(HttpsConnector connector) {
        this.owner = connector;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (hostname == null || session == null) {
            return false;
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
