/*
 * Turns bytes into lower-case hex, two digits per byte.
 */
package com.bs.restframework.util;

/**
 * 加密相关的字节转换工具类
 */
public class DesUtils {

	/**
	 * 将字节数组转换为十六进制字符串，每个字节两位
	 * 
	 * @param arrB 字节数组
	 * @return 十六进制字符串
	 */
	public static String byteArr2HexStr(byte[] arrB) {
		StringBuilder sb = new StringBuilder(arrB.length * 2);
		for (int i = 0; i < arrB.length; i++) {
			// Masking with 0xff turns a negative byte such as -1 into 255, printed ff, instead of
			// a sign-extended value.
			sb.append(String.format("%02x", arrB[i] & 0xff));
		}
		return sb.toString();
	}

}
