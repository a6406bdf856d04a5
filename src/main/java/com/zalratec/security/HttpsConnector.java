package com.zalratec.security;

/**
 * HTTPS connection owner of StrictHostVerifier. Nothing in the app opens HTTPS yet, so it holds no
 * members.
 */
public class HttpsConnector {
}
