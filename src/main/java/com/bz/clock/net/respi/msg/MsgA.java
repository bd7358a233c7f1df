/*
 * Base class of the message classes: it holds the Android context that subclasses pass to CacheDB,
 * encrypts request JSON with Triple DES (ECB, PKCS5 padding), and turns reply bytes into a
 * JSONObject while recording the RC code in what. Subclasses call Encode3DES at the end of
 * masharl, and call bytetojson before they read what.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;

public  abstract class MsgA implements MsgI{

	
	/**
	 * Reply code from the latest bytetojson call: the RC value, or -1 on any failure.
	 */
	protected int what;
	protected Context context;
	
	
	public MsgA(Context context) {
		super();
		this.context = context;
	}


	public JSONObject bytetojson(byte[] respbyte) {
		JSONObject jsonresp = null;
		try {
			// Real ciphertext is at least one 8-byte block, so a shorter body is a bare code; for
			// example, the bytes "-2" become RC "-2", which getInt turns into what = -2, while
			// text that is not a number leaves what at -1.
			if (respbyte.length < 4) {// 如果返回的不是字节流，说明肯定有错。直接使用字符串替代
				String respstr = new String(respbyte);
				jsonresp = new JSONObject();
				jsonresp.put("RC", respstr);
			} else {

				String respstr = Decode3DES(respbyte);
				jsonresp = new JSONObject(respstr);
			}
			what = jsonresp.getInt("RC");
		} catch (Exception e) {
			// When decryption or parsing throws, jsonresp stays null, so callers get null together
			// with what = -1.
			what = -1;
		}
		return jsonresp;
	}
	
	
	
	protected byte[] Encode3DES(String value) throws InvalidKeyException,
	UnsupportedEncodingException, NoSuchAlgorithmException,
	InvalidKeySpecException, NoSuchPaddingException,
	IllegalBlockSizeException, BadPaddingException {
		byte[] bOut;
// 与服务器一致的秘钥
String key = "ENCRYPT_KEY_PLACEHOLDER_";// 注意：key的长度至少为24字节
DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));// 形成key
javax.crypto.SecretKeyFactory keyfactory = javax.crypto.SecretKeyFactory
.getInstance("desede");
javax.crypto.SecretKey deskey = keyfactory.generateSecret(spec);
javax.crypto.Cipher cipher = javax.crypto.Cipher
.getInstance("DESede/ECB/PKCS5Padding");
cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, deskey);// 加密
// PKCS5 padding always adds 1 to 8 bytes, so a 20-byte UTF-8 body encrypts to 24 bytes and a
// 24-byte body to 32.
bOut = cipher.doFinal(value.getBytes("UTF-8"));
return bOut;
}

	/**
	 * 3des解密
	 */
	protected  String Decode3DES(byte[] value) throws InvalidKeyException,
	UnsupportedEncodingException, NoSuchAlgorithmException,
	InvalidKeySpecException, NoSuchPaddingException,
	IllegalBlockSizeException, BadPaddingException {
		byte[] bRet;
// 与服务器一致的秘钥
String key = "DECRYPT_KEY_PLACEHOLDER_";
// Replies use a different key string from requests, so the server must encrypt with this one; a
// wrong key or a damaged body fails in doFinal.
DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
javax.crypto.SecretKeyFactory keyfactory = javax.crypto.SecretKeyFactory
.getInstance("desede");
javax.crypto.SecretKey deskey = keyfactory.generateSecret(spec);
javax.crypto.Cipher cipher = javax.crypto.Cipher
.getInstance("DESede/ECB/PKCS5Padding");
cipher.init(javax.crypto.Cipher.DECRYPT_MODE, deskey);
bRet = cipher.doFinal(value);
return new String(bRet, "UTF-8");
}

}
