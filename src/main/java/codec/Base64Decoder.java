/*
 * Decodes base64 through the MIME decoder, which ignores line breaks, and turns malformed input
 * into an IOException.
 */
package codec;

import java.io.IOException;
import java.util.Base64;

/**
 * Decodes base64 text, line-wrapped or not (the captcha images of the SMS order).
 */
public class Base64Decoder {

	public byte[] decode(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
