/*
 * Byte helpers for the wire and a request serial number. They gzip and un-gzip whole arrays in
 * memory, and build an id from a timestamp plus a counter that every caller shares.
 */
package com.zaldero.dadb.comm.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GeneralUtils {

	private static AtomicInteger sequence = new AtomicInteger(0);

	/**
	 * gzip压缩
	 */
	public static byte[] gZip(byte[] data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
			gzip.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The gzip trailer is only written when the try block closes the stream, so the buffer is
		// read after that point.
		return bos.toByteArray();
	}

	/**
	 * gzip解压
	 */
	public static byte[] unGZip(byte[] data) {
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return gzip.readAllBytes();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed unpack gives an empty array, not null.
			return new byte[0];
		}
	}

	/**
	 * 请求流水号: the time to the millisecond, then a four-digit counter, e.g. 201812250930151230007
	 */
	public static String generalDateSequence() {
		String date = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		// Only the last four digits of the counter are kept, so the 10007th call gives 0007.
		return date + String.format("%04d", sequence.incrementAndGet() % 10000);
	}
}
