/*
 * Demo that loads BBB through the loader returned by DynamicClassLoader.getLoader, installs it as
 * the thread's context loader, then instantiates BBB and prints from it.
 */
package com.zaldero.dadb.comm.compile;

public class AAA {
    public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    	System.out.println(classLoader);
    	 DynamicClassLoader classLoader1 = DynamicClassLoader.getLoader(classLoader);
    	 System.out.println(classLoader);
    	 System.out.println(classLoader1.getParent());
         Thread.currentThread().setContextClassLoader(classLoader1);
        Class<?> klass = classLoader1.loadClass("com.zaldero.dadb.comm.compile.BBB");
        // The cast needs the loaded class to match the BBB this class links against; if a
        // different loader defined it, this throws ClassCastException.
        BBB b = (BBB) klass.newInstance();
        b.print();
    }


}
