/*
 * Returns a string of the requested number of decimal digits drawn from SecureRandom; zero or a
 * negative count gives an empty string.
 */
package com.zaldero.dadb.comm.utils;

import java.security.SecureRandom;
import java.util.Random;

public class RandomNums {
	
	private static final String NUM_CHAR = "0123456789";
	
	private static int charLen = NUM_CHAR.length();
	
	public static String getRandom(int nums) {
		StringBuffer sb = new StringBuffer();
		Random random = new SecureRandom();
		for (int index = 0; index < nums; index++) {
			sb.append( NUM_CHAR.charAt(random.nextInt(charLen)) );
		}
		return sb.toString();
	}
	
}
