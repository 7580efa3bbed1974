/*
 * Encrypts and decrypts byte arrays with AES, using either a raw key or a password whose bytes are
 * cut or padded into a key, and wraps Base64 encoding for the results. Every caller shares one
 * static key length that sets how long password-derived keys are, and setAESType changes it for
 * all later calls. Data encrypted from a password must therefore be decrypted while the same type
 * is set.
 */
package libs.oblanex.Data;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptor {
	
	/**
	 * Starts at 16 bytes and changes only through setAESType.
	 */
	private static int keylength = AESType.AES128.keyLength();
	private static final String algorithm = "AES";
	private static final String keyalgorithm = "RAW";
	
	public enum AESType {
				AES128,
				AES256;
		
		private int keyLength() {
			int length = 16;
			switch (this) {
			case AES256:
				length = 32;
				break;
			case AES128:
			default:	
				break;
			}
			return length;
		}
		
		public static AESType typeForKeyLength(int length) {
			// Any length up to 16 maps to AES128 and anything longer maps to AES256, so 24 gives
			// AES256.
			return ((length < 17) ? AES128 : AES256);
		}
	};
	
	public static void setAESType(AESType type) {
		keylength = type.keyLength();
	}
	
	/**
	 * Rebuilds the type from the stored length instead of keeping the enum.
	 */
	public static AESType AESType() {
		return AESType.typeForKeyLength(keylength);
	}
	
	/**
	 * The key's length picks the AES variant, and a length AES does not accept makes cipher.init
	 * throw.
	 */
	public static byte[] decrypt(byte[] paddedKey , byte[] encryptedData) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(paddedKey , keyalgorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encryptedData);
		return decrypted;
	}
	
	public static byte[] decrypt(String password , byte[] encryptedData) throws Exception {
		byte[] raw = transformPasswordToPaddedKey(password);
		SecretKeySpec skeySpec = new SecretKeySpec(raw, keyalgorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encryptedData);
		return decrypted;
	}

	public static byte[] encrypt(byte[] paddedKey, byte[] data) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(paddedKey, keyalgorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(data);
		return encrypted;
	}

	public static byte[] encrypt(String password, byte[] data) throws Exception {
		byte[] key = transformPasswordToPaddedKey(password);
		SecretKeySpec skeySpec = new SecretKeySpec(key, keyalgorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(data);
		return encrypted;
	}

	// Password bytes truncated or zero-padded to the current key length
	public static byte[] transformPasswordToPaddedKey(String password) {
		byte[] key = new byte[keylength];
		for (int i = 0; i < keylength; i++) {
			key[i] = 0;
		}
		byte[] passbytes = password.getBytes();
		// With AES128, a 20-byte password keeps only its first 16 bytes, and a 5-byte password is
		// followed by 11 zero bytes.
		for (int i = 0; i < passbytes.length && i < keylength; i++) {
			key[i] = passbytes[i];
		}
		return key;
	}
	
	public static byte[] encodeB64(byte[] raw) {
		// decodeB64 uses the same DEFAULT flag, so output from this method decodes back to the
		// original bytes.
		return Base64.encode(raw, Base64.DEFAULT);
	}
	
	public static byte[] decodeB64(byte[] b64) {
		return Base64.decode(b64, Base64.DEFAULT);
	}

}
