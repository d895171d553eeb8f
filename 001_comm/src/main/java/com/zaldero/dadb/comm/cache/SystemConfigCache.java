/*
 * Holds process-wide settings as mutable static fields with load-time defaults, plus one
 * per-thread flag.
 */
package com.zaldero.dadb.comm.cache;

public class SystemConfigCache {
    public static boolean isLocalCall = false;
    public static String CURR_MODULE = "CLIENT";
    public static boolean isLoaded = false;
    //快速执行（true 命令执行完成后不等待SQL存储，执行效率高，SQL也不会存储到数据库，适合快速执行类型的命令）
    //慢速执行（false 命令执行完成后等待SQL存储，速度慢，SQL会存储到数据库，适合慢速执行类型的命令）
    public static boolean fastRunType = true;
    public static boolean isSaveAsync = false;
    public static boolean isDirectToDB = true;
    public static boolean isRecordSQL = false;
    /**
     * 是否全局从库操作，如果全局，则所有本地调用都是都从库操作；
     * 如果不是全局，只有特定类标注作为从库操作
     */
    public static boolean isGlobalSlaveSave = false;
    /**
     * 客户端SOCKET字节超时时间，单位：S
     */
    public static long clientSocketTimeoutInSeconds = 600;
    /**
     * get returns null on a thread that never set it, so unboxing it there throws
     * NullPointerException.
     */
    public static ThreadLocal<Boolean> serverCall = new ThreadLocal<>();
}
