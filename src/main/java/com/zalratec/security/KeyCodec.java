/*
 * Wraps java.util.Base64: decoding uses the MIME decoder, which skips line breaks and other
 * characters outside the alphabet, and encoding writes one unbroken line.
 */
package com.zalratec.security;

import java.util.Base64;

/**
 * Base64 for RSA keys and signatures. decode accepts line-wrapped text.
 */
public class KeyCodec {

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
