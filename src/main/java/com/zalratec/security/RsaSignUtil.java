/*
 * Signs text and checks signatures with RSA over SHA-1, both on the UTF-8 bytes of the text. Keys
 * and signatures pass through KeyCodec as strings: the private key in PKCS#8 form and the public
 * key in X.509 form. Neither method throws; sign returns null and verify returns false on any
 * failure, including a malformed key.
 */
package com.zalratec.security;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSignUtil {
    /**
     * 签名
     *
     * @param content     待签名的内容
     * @param private_key 私钥
     * @return 返回经过rsa sha1签名的字符串
     */
    public static String sign(String content, String private_key) {
        try {
            // The key string is decoded by KeyCodec and read as a PKCS#8 private key.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    KeyCodec.decode(private_key));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature
                    .getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes("utf-8"));
            byte[] signed = signature.sign();
            // The raw signature bytes are encoded back to a string by KeyCodec.
            return KeyCodec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 验证是否为同一个签名
     *
     * @param content   原内容
     * @param sign      签名结果
     * @param publicKey 公钥
     * @return 签名是否有效
     */
    public static boolean verify(String content, String sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = KeyCodec.decode(publicKey);
            PublicKey pubKey = keyFactory
                    .generatePublic(new X509EncodedKeySpec(encodedKey));
            java.security.Signature signature = java.security.Signature
                    .getInstance("SHA1WithRSA");
            signature.initVerify(pubKey);
            signature.update(content.getBytes("utf-8"));
            // A signature that can't be decoded throws and ends up as false, the same as a
            // mismatch.
            return signature.verify(KeyCodec.decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
