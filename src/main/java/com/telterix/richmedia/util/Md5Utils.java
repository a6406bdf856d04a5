/*
 * Hashes strings or bytes with MD5 and formats the digest as 32 uppercase hex characters, the same
 * format ImageLoader.bytesToHex produces.
 */
package com.telterix.richmedia.util;

import java.security.MessageDigest;

public class Md5Utils {
	/**
	 * Shared by all callers, one at a time. digest() resets it after each use. It stays null if getInstance
	 * failed.
	 */
	static MessageDigest md5Digest = null ;

    static {
        try {
            md5Digest = MessageDigest.getInstance( "MD5" );
        } catch ( Exception e ) {
            e.printStackTrace();            
        }
    }

	/**
	 * s must not be null; its bytes use the platform default charset.
	 */
	public static String md5Hex ( String s ) {
        return digestToHex(s.getBytes());
    }

	/**
	 * Synchronized because the shared MessageDigest instance is not safe for concurrent use.
	 * Returns null if hashing fails, including when md5Digest is null.
	 */
	public static synchronized String digestToHex( byte[] data ) {
        String result = null;
        
        try {
            byte[] digest = md5Digest.digest( data );

            StringBuffer sb = new StringBuffer(32);
            for ( int i = 0 ; i < digest.length ; ++i ) {
                int value = digest[i];
                // A byte is at least -128, so a single addition of 256 brings it into the range 0
                // to 255.
                while ( value < 0 ) {
                    value += 256;
                }

                if ( value < 16 ) {
                    sb.append( "0" );
                }
                sb.append( Integer.toString( value, 16 ).toUpperCase() );
            }
            result =  sb.toString();
        }catch ( Exception e ) {
            e.printStackTrace();
        }

        return result;
    }
}
