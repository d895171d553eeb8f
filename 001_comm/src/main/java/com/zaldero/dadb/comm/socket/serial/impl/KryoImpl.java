/*
 * Turns a MsgEvent into gzip-compressed Java serialization bytes and back, and reads back only the
 * classes the shared FILTER allows.
 */
package com.zaldero.dadb.comm.socket.serial.impl;

import com.zaldero.dadb.comm.socket.info.MsgEvent;
import com.zaldero.dadb.comm.socket.serial.Serial;
import com.zaldero.dadb.comm.utils.GeneralUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class KryoImpl implements Serial{

	@Override
	public byte[] encode(MsgEvent msgEvent) {

		byte[] arr = new byte[0];
		ByteArrayOutputStream bOut = null;
		ObjectOutputStream out = null;
		try {
			bOut = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bOut);
			out.writeObject(msgEvent);
			out.flush();
			bOut.close();
			arr = bOut.toByteArray();   
			out.close();		
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
		
		// Compression happens only after the object streams have finished, so a reader must unzip
		// first, as decoder does.
		return GeneralUtils.gZip(arr);
	}

	@Override
	public MsgEvent decoder(byte[] bytes) {

		Object object = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(GeneralUtils.unGZip(bytes));
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(bais);
			ois.setObjectInputFilter(FILTER);
			// Any failure, including a class the filter refuses, is printed and leaves object
			// null, so callers get null instead of an exception; a stored object that is not a
			// MsgEvent fails at the cast below.
			object = ois.readObject();	
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				bais.close();
				ois.close();
			} catch (Exception ignored) {
			}
		}
		return (MsgEvent) object;
	}

}
