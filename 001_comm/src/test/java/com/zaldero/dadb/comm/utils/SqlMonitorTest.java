/*
 * Covers the SQL statistics cache and the helpers around it. DataCache keeps per-statement maps in
 * static fields keyed by the MD5 of the SQL text. setLogicSql and setPhysicalSql store the given
 * value for a new entry and count up on later calls. completeSql fills placeholders from a
 * position-keyed map, and compareCacheDataLogicSql matches cache entries against stored records to
 * produce update and insert rows.
 */
package com.zaldero.dadb.comm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldero.dadb.comm.cache.DataCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SqlMonitorTest {

    @Test
    public void dataCacheCountsAndCreatesEntries() throws Exception {
        String sql = "select * from a where id=?";
        // Checked before any set, so the entry does not exist yet.
        assertFalse(DataCache.getLogicSqlById(sql));
        DataCache.setLogicSql(sql, DataCache._COUNT, "7");
        assertEquals("7", DataCache.logicSqlMap.get(MD5.encodeByMD5(sql)).get(DataCache._COUNT));
        // For an existing entry the count goes up by one and the passed value is ignored, so 7
        // becomes 8.
        DataCache.setLogicSql(sql, DataCache._COUNT, "ignored");
        assertEquals("8", DataCache.logicSqlMap.get(MD5.encodeByMD5(sql)).get(DataCache._COUNT));
        DataCache.setLogicSql(sql, DataCache._TIME, "12");
        // The entry now exists, so the lookup by SQL text succeeds.
        assertTrue(DataCache.getLogicSqlById(sql));

        // a new entry stores the value as given; an empty count restarts at 1
        DataCache.setPhysicalSql(sql, DataCache._COUNT, "");
        // The entry already exists with an empty count, so this call counts instead of storing 9.
        DataCache.setPhysicalSql(sql, DataCache._COUNT, "9");
        assertEquals("1", DataCache.physicalSqlMap.get(MD5.encodeByMD5(sql)).get(DataCache._COUNT));

        // threads counting the same statement lose no count
        String shared = "select * from b";
        // A new entry starts at 0. Four threads of 5000 calls must then end at exactly 20000; the
        // null value only triggers the count.
        DataCache.setLogicSql(shared, DataCache._COUNT, "0");
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(() -> {
                for (int n = 0; n < 5000; n++) {
                    DataCache.setLogicSql(shared, DataCache._COUNT, null);
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals("20000", DataCache.logicSqlMap.get(MD5.encodeByMD5(shared)).get(DataCache._COUNT));
    }

    @Test
    public void completeSqlQuotesAllButIntegers() {
        Map<Integer, Object> params = new HashMap<>();
        params.put(1, 5);
        params.put(2, "x");
        params.put(3, 6L);
        // Map keys are 1-based placeholder positions. The Integer goes in bare, while the String
        // and even the Long are quoted.
        assertEquals("a=5 and b='x' and c='6'", SqlMonitorUtil.completeSql("?", "a=? and b=? and c=?", params));
        // a value holding the placeholder stays as it is
        params.put(2, "who?");
        // Values are put in one at a time and the result is not rescanned, so the ? inside who?
        // does not take the third value.
        assertEquals("a=5 and b='who?' and c='6'", SqlMonitorUtil.completeSql("?", "a=? and b=? and c=?", params));
    }

    static Map<String, String> cacheEntry(String count) {
        Map<String, String> entry = new HashMap<>();
        entry.put(DataCache._COUNT, count);
        entry.put(DataCache._SQL, "select 1");
        entry.put(DataCache._CID, "S_01");
        return entry;
    }

    static Map<String, String> record(String id, String sqlId, String cid) {
        Map<String, String> record = new HashMap<>();
        record.put("ID", id);
        record.put("SQL_ID", sqlId);
        record.put("SQL_CID", cid);
        record.put("SQL_NID", "S_01");
        return record;
    }

    @Test
    public void compareSeparatesUpdatesOfStoredRecordsFromNewEntries() {
        // These records stay in the static list after the test, since nothing here removes them.
        DataCache.logicSqlList.add(record("11", "known", "S_01"));
        DataCache.logicSqlList.add(record("12", "stale", "S_01"));
        DataCache.logicSqlList.add(record("13", "fresh", "S_02"));
        Map<String, Map<String, String>> cache = new HashMap<>();
        cache.put("known", cacheEntry("4"));
        cache.put("fresh", cacheEntry("2"));

        List<Map<String, String>> rows = SqlMonitorUtil.compareCacheDataLogicSql(cache, "S_01", "S_01");
        // stale has a record but no cache entry, so it gives no row.
        assertEquals(2, rows.size());
        Map<String, String> update = rows.get(0);
        assertEquals("known", update.get("SQL_ID"));
        assertEquals("11", update.get("ID"));
        // The update row takes its ID from the record and its count from the cache.
        assertEquals("4", update.get("SQL_COUNT"));
        Map<String, String> add = rows.get(1);
        // the record of "fresh" belongs to another cid: it is new here
        assertEquals("fresh", add.get("SQL_ID"));
        assertNull(add.get("ID"));
        // An insert row has no ID and takes its statement text from the entry's _SQL.
        assertEquals("select 1", add.get("SQL_STATEMENT"));
    }
}
