/*
 * Encrypts and decrypts strings with AES, using the UTF-8 bytes of a caller-supplied string as the
 * raw key. The ciphertext is carried either as uppercase hex (encrypt, decrypt and the Hex
 * methods) or as Base64 through Base64Utils. The public string methods funnel into
 * encryptBytesWithCharset or decryptBytes and turn any failure into an empty string, while the
 * byte-level helpers print the exception and return null. The class holds only static
 * configuration strings, no other state.
 */
package com.ralreno.core.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {


	   private static String ALGORITHM = "AES";
	   private static String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	   private static String CHARSET = "UTF-8";

	   
	   /**
	    * Short alias for hex output; input and key are first passed through StringUtils.normalize.
	    */
	   public static String encrypt(String input, String key) { return encryptHexInputs(input, key); }

	   /**
	    * Alias for decryptHex, so a value produced by encrypt round-trips through decrypt with the
	    * same key.
	    */
	   public static String decrypt(String input, String key) { return decryptHex(input, key); }

	   /**
	    * Every failure is caught here and yields an empty string, so callers cannot tell an error
	    * from an empty plaintext. This covers bad hex, a wrong key, or a null from decryptBytes,
	    * which makes new String throw.
	    */
	   public static String decryptHex(String input,String key){
		       try{
					return new String(decryptBytes(hexToBytes(input), key, ""), CHARSET);
					
		       }catch (Exception e) {
					return "";
				} 
		   }
	 
	   /**
	    * The key's UTF-8 bytes are used directly as the AES key, so they must be 16, 24 or 32
	    * bytes long. Any other length raises InvalidKeyException, which is printed and turned into
	    * a null return.
	    */
	   private static byte[] decryptBytes(byte[] input,String key,String modelKey){
	        Cipher c;
	        try {
	            SecretKeySpec mKeySpec =new SecretKeySpec(key.getBytes(CHARSET), ALGORITHM);
	            // Only the algorithm name is given, so mode and padding come from the provider's
	            // defaults for AES.
	            c = Cipher.getInstance(ALGORITHM);
				c.init(Cipher.DECRYPT_MODE, mKeySpec);
		    	return c.doFinal(input);
	        } catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
			}
	        // Reached only after one of the caught exceptions; the string callers pass this null
	        // to new String, which throws inside their own catch.
	        return null;
	 }

	   /**
	    * Same as decryptHex except that the ciphertext arrives Base64-encoded.
	    */
	   public static String decryptEncoded(String input,String key){
		       try{
					return new String(decryptBytes(Base64Utils.decode(input), key, ""), CHARSET);
		       }catch (Exception e) {
					return "";
				} 
		   }
	   
	   /**
	    * A null from encryptBytes makes bytesToHex throw, and the catch turns that into an empty
	    * string.
	    */
	   public static String encryptHexInputs(String input,String key){
	       try{
	            byte[] sdata = encryptBytes(StringUtils.normalize(input), StringUtils.normalize(key), "");
	            return bytesToHex(sdata);
	       }catch (Exception e) {
					return "";
				} 
	   }
	   

	   /**
	    * Like encryptHexInputs, but the named charset converts both key and plaintext; an unknown
	    * charset name ends in an empty string.
	    */
	   public static String encryptHexInputsWithSuffix(String input,String key,String characterEncoding){
	       try{
	            byte[] sdata = encryptBytesWithCharset(StringUtils.normalize(input), StringUtils.normalize(key), "", characterEncoding);
	            return bytesToHex(sdata);
	       }catch (Exception e) {
					return "";
				} 
	   }
	   
	   /**
	    * Unlike the hex variants, input and key are encrypted as given, without normalize.
	    */
	   public static String encryptEncoded(String input,String key){
		       try{
		            return Base64Utils.encode(encryptBytes(input, key, ""));
		       }catch (Exception e) {
					return "";
				} 
		   }

	   /**
	    * Public entry point that fixes the charset to UTF-8; it returns null rather than throwing
	    * when encryption fails.
	    */
	   public static byte[] encryptBytes(String input,String key,String modelKey){
			   return encryptBytesWithCharset(input, key, modelKey, CHARSET);
		   }
		   
		   private static byte[] encryptBytesWithCharset(String input,String key,String modelKey, String characterEncoding){
		   Cipher c;
	        try {
	            SecretKeySpec mKeySpec =new SecretKeySpec(key.getBytes(characterEncoding), ALGORITHM);
	            c = Cipher.getInstance(ALGORITHM);
	           
	            // The same characterEncoding converts both plaintext and key, so a key that is 16
	            // bytes in UTF-8 can have a different length under another charset and be
	            // rejected.
	            byte[] sdata = input.getBytes(characterEncoding);

	            c.init(Cipher.ENCRYPT_MODE, mKeySpec);
	              return c.doFinal(sdata);
	        } catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
	        return null;
	   }
	   
	   /**
	    * Decrypts a fixed hex value with a fixed key and prints the result after a Chinese label.
	    */
	   public static void  printDemo(String[] args) {
		   System.out.println("解密后："+decryptHex("281B7416ECE91584B8E836561EB66CFB","AES_KEY_16_BYTES"));
	   }

	   
	   /**
	    * Masking with 0xFF makes each byte unsigned, and single digits are left-padded, so every
	    * byte yields exactly two uppercase hex characters. For example, byte -1 becomes FF and
	    * byte 10 becomes 0A.
	    */
	   private static String bytesToHex(byte[] mac){
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < mac.length; i++) {
	                String s = Integer.toHexString(mac[i] & 0xFF);
	                if (s.length() == 1){
	                    s = "0" + s;
	                    }
	                sb.append(s.toUpperCase());
	        }
	         return sb.toString();
	  }
	   
	   /**
	    * Reads the string two characters at a time as high and low nibbles; for example, "3F"
	    * gives 3*16+15 = 63. An odd final character is ignored, a non-hex character throws
	    * NumberFormatException, and an empty string returns null.
	    */
	   private static byte[] hexToBytes(String hs){
	         byte[] b=null;
	         if(hs.length()>=1){
	                b= new byte[hs.length()/2];  
	                byte b2;
	                for(int i=0;i<(hs.length()/2);i++){
	                    b2 = (byte) (Integer.parseInt(hs.substring(i*2, i*2+1),16)*16+Integer.parseInt(hs.substring((i*2)+1, i*2+2),16));
	                    b[i] = b2;
	                }
	          }
	           return b;
	   }  

}
