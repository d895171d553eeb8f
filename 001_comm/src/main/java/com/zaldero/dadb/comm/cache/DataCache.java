/*
 * Keeps SQL statement records in shared static collections and tracks attributes and run counts
 * for each statement. Logic and physical statements are each keyed by the MD5 of their text. Each
 * key maps to a map of attribute names, such as the constants below, and their string values. Both
 * setters are static synchronized, so their read-then-write steps never interleave with each
 * other. The lookup methods are not synchronized.
 */
package com.zaldero.dadb.comm.cache;

import com.zaldero.dadb.comm.utils.MD5;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataCache {

    public static String _CID = "CID";
    public static String _NID = "NID";
    public static String _CON = "CON";
    public static String _TIME = "TIME";
    public static String _COUNT = "COUNT";
    public static String _PID = "PID";
    public static String _SQL = "SQL";
    public static String _SQL_ID = "SQL_ID";
    public static String _ID = "ID";
    public static String _PLACEHOLDER = "?";

    /**
     * Keyed by the raw statement text, unlike the two MD5-keyed maps below.
     */
    public static Map<String,String> registSqlMap = new ConcurrentHashMap<>();
    public static Map<String,Map<String,String>> logicSqlMap = new ConcurrentHashMap<>();
    public static Map<String,Map<String,String>> physicalSqlMap = new ConcurrentHashMap<>();
    public static List<Map<String,String>> logicSqlList = new ArrayList<>();
    public static List<Map<String,String>> physicalSqlList = new ArrayList<>();

    /**
     * Returns true only when the raw text maps to a non-null value in registSqlMap.
     */
    public static boolean getSqlbyID(String sql_statement,Connection conn) throws Exception {
        boolean result = true;
        if(registSqlMap.get(sql_statement) == null){
            result = false;
        }
        return result;
    }

    public static boolean getLogicSqlById(String sql_statement){
        String sql_id = MD5.encodeByMD5(sql_statement);

        boolean result = true;
        // An entry holding an empty map counts as absent, so setLogicSql replaces it with a fresh
        // map.
        if(logicSqlMap.get(sql_id) == null||logicSqlMap.get(sql_id).isEmpty()){
            result = false;
        }

        return result;
    }
    public static boolean getPhysicalSqlById(String sql_statement){
        String sql_id = MD5.encodeByMD5(sql_statement);

        boolean result = true;
        if(physicalSqlMap.get(sql_id) == null||physicalSqlMap.get(sql_id).isEmpty()){
            result = false;
        }

        return result;
    }

    public static synchronized void setLogicSql(String sql_statement,String key,String value){
        String sql_id = MD5.encodeByMD5(sql_statement);
        if(getLogicSqlById(sql_statement)){
            // A COUNT key ignores the passed value and increments the stored count: "4" becomes
            // "5", and a missing or empty count becomes "1". A stored count that is not an integer
            // makes parseInt throw NumberFormatException.
            if(_COUNT.equals(key)){
                if(null != logicSqlMap.get(sql_id).get(_COUNT)&&!"".equals(logicSqlMap.get(sql_id).get(_COUNT))){
                    String _count = String.valueOf(Integer.parseInt(logicSqlMap.get(sql_id).get(_COUNT)) + 1);
                    logicSqlMap.get(sql_id).put(_COUNT,_count);
                }else {
                    logicSqlMap.get(sql_id).put(_COUNT,"1");
                }
            }else{
                logicSqlMap.get(sql_id).put(key,value);
            }
        }else {
            // The first write for a statement stores the pair as given, so a first COUNT call
            // stores the passed value, not "1".
            logicSqlMap.put(sql_id,new HashMap<>());
            logicSqlMap.get(sql_id).put(key,value);
        }
    }

    public static synchronized void setPhysicalSql(String sql_statement,String key,String value){
        String sql_id = MD5.encodeByMD5(sql_statement);

        // Same steps as setLogicSql, applied to physicalSqlMap.
        if(getPhysicalSqlById(sql_statement)){
            if(_COUNT.equals(key)){
                if(null != physicalSqlMap.get(sql_id).get(_COUNT)&&!"".equals(physicalSqlMap.get(sql_id).get(_COUNT))){
                    String _count = String.valueOf(Integer.parseInt(physicalSqlMap.get(sql_id).get(_COUNT)) + 1);
                    physicalSqlMap.get(sql_id).put(_COUNT,_count);
                }else {
                    physicalSqlMap.get(sql_id).put(_COUNT,"1");
                }
            }else{
                physicalSqlMap.get(sql_id).put(key,value);
            }
        }else {
            physicalSqlMap.put(sql_id,new HashMap<>());
            physicalSqlMap.get(sql_id).put(key,value);
        }
    }
}
