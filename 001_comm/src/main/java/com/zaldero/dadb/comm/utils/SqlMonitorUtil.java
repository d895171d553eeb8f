/*
 * Fills SQL placeholders with parameter values, and reconciles in-memory SQL statistics keyed by
 * SQL id with the stored records in DataCache.logicSqlList for one cid and nid pair.
 * compareCacheDataLogicSql calls getAllDataLogicSql, which re-keys the matching stored rows from
 * SQL_* column names to DataCache field keys. It then turns each cache entry into a record under
 * SQL_* keys: an id already stored becomes an update carrying the stored ID, and the rest become
 * inserts.
 */
package com.zaldero.dadb.comm.utils;

import com.zaldero.dadb.comm.cache.DataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * @ClassName: SqlMonitorUtil
 * @Description: sql监控相关的工具方法
 *
 */
public class SqlMonitorUtil {
	/**
	 * 
	 * @param placeholder
	 *            占位符
	 * @param sql
	 *            要解析的sql
	 * @param map
	 *            要解析的参数，键为从1开始的参数序号
	 * @return
	 * @Description :用参数去替换sql中的占位符
	 */
	public static String completeSql(String placeholder, String sql, Map<Integer,Object> map) {
		// 将sql语句放入buffer
		StringBuffer buffer = new StringBuffer(sql);

		// Keys must run 1..size. A missing key gives null, which is inserted as 'null'.
		// The search for each placeholder starts after the value put in before it.
		int from = 0;
		// Example: placeholder ?, sql a=? and b=?, map {1:7, 2:"x"} gives a=7 and b='x'; only
		// Integer values stay bare, so a Long 7 would appear as '7'.
		for (int i = 0; i < map.size(); i++) {
			// 取出第i+1个参数
			Object value = map.get(i+1);
			String temp = "";
			if (value instanceof Integer) {
				temp = String.valueOf(value);
			} else{
				temp = "'"+String.valueOf(value)+"'";
			}
			// 查询占位符第一次出现的位置
			int index = buffer.indexOf(placeholder, from);
			// 将相应的值替换到占位符的位置，并且删除占位符
			buffer.replace(index, index + placeholder.length(), temp);
			// Moving past the inserted text keeps a ? inside a value such as 'a?b' from being
			// taken as the next placeholder.
			from = index + temp.length();
		}

		// 将替换后的sql语句返回；
		return buffer.toString();

	}
	
	
	/**
	 * 
	 * @Description: 比较缓存中的sql与已有的sql，区分出要修改和要新增的sql
	 * @param cacheLogicSql
	 * @param cid
	 * @param nid
	 */
	public static List<Map<String, String>> compareCacheDataLogicSql(Map<String, Map<String, String>> cacheLogicSql,String cid,String nid){
		List<Map<String, String>> listMap = new ArrayList<Map<String,String>>();
		List<Map<String, String>> addlistMap = new ArrayList<Map<String,String>>();
		List<Map<String, String>> updatelistMap = new ArrayList<Map<String,String>>();
		// Stored records for this cid and nid, keyed by SQL_ID; membership here alone decides
		// update versus insert.
		Map<String, Map<String, String>> listDataLogicSql = getAllDataLogicSql(cid, nid);
		Set<String> set1 = cacheLogicSql.keySet();
		Iterator<String> it = set1.iterator();
		while(it.hasNext()){
			Map<String, String> map = new HashMap<String, String>();
			//将缓存中的sql封装到map中
			String obj = it.next();
			//判断是否有要被修改的sql
			if(listDataLogicSql.containsKey(obj)){
				map.put("ID", listDataLogicSql.get(obj).get("ID"));
				map.put("SQL_ID", obj);
				map.put("SQL_COUNT", cacheLogicSql.get(obj).get(DataCache._COUNT));
				map.put("SQL_CID", cacheLogicSql.get(obj).get(DataCache._CID));
				map.put("SQL_NID", cacheLogicSql.get(obj).get(DataCache._NID));
				map.put("SQL_STATEMENT", cacheLogicSql.get(obj).get(DataCache._SQL));
				map.put("SQL_TIME", cacheLogicSql.get(obj).get(DataCache._TIME));
				map.put("SQL_CON", cacheLogicSql.get(obj).get(DataCache._CON));
				map.put("SQL_PID", cacheLogicSql.get(obj).get(DataCache._PID));
				updatelistMap.add(map);
			} 
			//否则归为要新增的sql
			else {
				map.put("SQL_ID", obj);
				map.put("SQL_COUNT", cacheLogicSql.get(obj).get(DataCache._COUNT));
				map.put("SQL_CID", cacheLogicSql.get(obj).get(DataCache._CID));
				map.put("SQL_NID", cacheLogicSql.get(obj).get(DataCache._NID));
				map.put("SQL_STATEMENT", cacheLogicSql.get(obj).get(DataCache._SQL));
				map.put("SQL_TIME", cacheLogicSql.get(obj).get(DataCache._TIME));
				map.put("SQL_CON", cacheLogicSql.get(obj).get(DataCache._CON));
				map.put("SQL_PID", cacheLogicSql.get(obj).get(DataCache._PID));
				addlistMap.add(map);
			}
			Set<String> set2 = listDataLogicSql.keySet();
			Iterator<String> it2 = set2.iterator();
			Map<String, Map<String, String>> addCacheMap = new ConcurrentHashMap<String, Map<String,String>>();
			//判断有没有不在缓存中的sql
			while(it2.hasNext()){
				Map<String, String> map2 = new HashMap<String, String>();
				//将不在缓存中的sql封装到map
				String obj2 = it2.next();
				if(!cacheLogicSql.containsKey(obj2)){
					// The stored records are already under the cache keys (getAllDataLogicSql).
					map2.put(DataCache._COUNT, listDataLogicSql.get(obj2).get(DataCache._COUNT));
					map2.put(DataCache._CID, listDataLogicSql.get(obj2).get(DataCache._CID));
					map2.put(DataCache._NID, listDataLogicSql.get(obj2).get(DataCache._NID));
					map2.put(DataCache._SQL, listDataLogicSql.get(obj2).get(DataCache._SQL));
					map2.put(DataCache._TIME, listDataLogicSql.get(obj2).get(DataCache._TIME));
					map2.put(DataCache._CON, listDataLogicSql.get(obj2).get(DataCache._CON));
					map2.put(DataCache._PID, listDataLogicSql.get(obj2).get(DataCache._PID));
					addCacheMap.put(obj2, map2);
				}
			}
		}
		// Updates come before inserts. Stored records missing from the cache never reach the
		// result, and an empty cache gives an empty list.
		listMap.addAll(updatelistMap);
		listMap.addAll(addlistMap);
		return listMap;
		
	}
	
	
	/**
	 * 
	 * @Description: 将sql记录列表按SQL_ID组织成map
	 * @param cid
	 * @param nid
	 * @return
	 */
	public static Map<String, Map<String, String>> getAllDataLogicSql(String cid,String nid){
		// Reads the shared DataCache.logicSqlList directly; only rows whose SQL_CID and SQL_NID
		// equal cid and nid are kept.
		List<Map<String, String>> listMap = DataCache.logicSqlList;
		Map<String, Map<String, String>> dataLogicSqlMap = new HashMap<String, Map<String, String>>();
		for (Map<String, String> map : listMap) {
			if (!cid.equals(map.get("SQL_CID")) || !nid.equals(map.get("SQL_NID"))) {
				continue;
			}
			Map<String, String> mapValue = new HashMap<String, String>();
			// Each kept row is re-keyed from SQL_* names to the DataCache field keys that the
			// cache entries use.
			mapValue.put(DataCache._CID, map.get("SQL_CID"));
			mapValue.put(DataCache._NID, map.get("SQL_NID"));
			mapValue.put(DataCache._SQL, map.get("SQL_STATEMENT"));
			mapValue.put(DataCache._TIME, map.get("SQL_TIME"));
			mapValue.put(DataCache._CON, map.get("SQL_CON"));
			mapValue.put(DataCache._COUNT, map.get("SQL_COUNT"));
			mapValue.put(DataCache._PID, map.get("SQL_PID"));
			// The ID is read under the DataCache._ID key itself, not an SQL_ prefixed column like
			// the others.
			mapValue.put(DataCache._ID, map.get(DataCache._ID));
			// Rows sharing an SQL_ID overwrite earlier ones, so the last in list order wins.
			dataLogicSqlMap.put(map.get("SQL_ID"), mapValue);
		}
		return dataLogicSqlMap;
	}
	
}
