package com.zaldero.dadb.comm.compile;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader over a parent. It asks the parent first, so a class the parent already knows
 * comes back as the very same class.
 */
public class DynamicClassLoader extends URLClassLoader {

	private DynamicClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	public static DynamicClassLoader getLoader(ClassLoader parent) {
		return new DynamicClassLoader(parent);
	}
}
