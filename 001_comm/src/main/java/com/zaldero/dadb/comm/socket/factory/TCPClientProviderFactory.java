/*
 * Keeps a two-level registry of TCPClientProvider pools, keyed by cid and then nid, in a
 * ConcurrentHashMap whose values are synchronized maps. loadPool registers and starts a provider
 * only after isNeedLoad decides the slot is empty or points at another address; it first releases
 * any stale pool at the same key or at the same ip and port. getTCPClient borrows a client from a
 * provider, releaseTCPClient hands one back, and releasePool and closeAllConnection close
 * providers and remove them from the inner map. Outer cid entries are created but never removed by
 * this class.
 */
package com.zaldero.dadb.comm.socket.factory;

import com.zaldero.dadb.comm.socket.nio.TCPClient;
import com.zaldero.dadb.comm.socket.nio.TCPClientProvider;

import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class TCPClientProviderFactory {

    /**
     * Outer map is concurrent and inner maps are Collections.synchronizedMap. loadPool and
     * getTCPClient trim cid, but the other lookups use it as given, so callers should pass trimmed
     * cids.
     */
    private static ConcurrentHashMap<String, Map<String, TCPClientProvider>> connectMap = new ConcurrentHashMap<String, Map<String, TCPClientProvider>>();

    /**
     * A plain HashMap shared only through its getter, so callers must handle any concurrent access
     * to it.
     */
    private static Map<String, Map<String, Semaphore>> semapUsedWhenGetProvider = new HashMap<String, Map<String, Semaphore>>();

    public static Map<String, Map<String, Semaphore>> getSemapUsedWhenGetProvider() {
        return semapUsedWhenGetProvider;
    }

    /**
     * 判断TCPClient：Client的连接池是否存在。
     * 
     * @param cid
     * @param nid
     * @return
     */
    public static boolean isConnectionPoolExist(String cid, String nid) {
        // True only when a provider object is registered for this exact cid and nid. The
        // provider's connection state is not checked.
        boolean exist = false;
        Map<String, TCPClientProvider> providers = connectMap.get(cid);
        if (providers != null) {
            TCPClientProvider provider = providers.get(nid);
            if (provider != null) {
                exist = true;
            }
        }
        return exist;
    }

    /**
     * 释放所有连接池；主控(M_01/M_01)的连接池仅在closeConnToMaster为true时释放
     */
    public static void closeAllConnection(boolean closeConnToMaster) {
        for (String cid : connectMap.keySet()) {
            // The nid keys are copied first because releasePool removes entries from this same
            // inner map during the loop.
            for (String nid : new ArrayList<String>(connectMap.get(cid).keySet())) {
                // With closeConnToMaster false, only the pair where both cid and nid are "M_01"
                // survives; for example cid "M_01" with nid "N_02" is still released.
                if (closeConnToMaster || !("M_01".equals(cid) && "M_01".equals(nid))) {
                    releasePool(cid, nid);
                }
            }
        }
    }

    /**
     * 加载一个连接
     * 
     * @param cid
     * @param nid
     * @param serverIp
     * @param serverPort
     * @return
     */
    public static boolean loadPool(String cid, String nid, String serverIp, int serverPort) {
        boolean isOK = true;
        // Returns true without creating anything when a pool for this key already targets the same
        // ip and port.
        if (!isNeedLoad(cid, nid, serverIp, serverPort)) {
            return isOK;
        }
        TCPClientProvider socketProvider = new TCPClientProvider();
        socketProvider.setServerIp(serverIp);
        socketProvider.setServerPort(serverPort);
        socketProvider.setCid(cid);
        socketProvider.setNid(nid);

        Map<String, TCPClientProvider> socketProviderMap = connectMap.get(cid.trim());
        if (null == socketProviderMap) {
            socketProviderMap = Collections.synchronizedMap(new HashMap<String, TCPClientProvider>());
            // putIfAbsent followed by a re-read makes threads racing on a new cid all end up using
            // whichever inner map was stored first.
            connectMap.putIfAbsent(cid.trim(), socketProviderMap);
            socketProviderMap = connectMap.get(cid.trim());
        }
        // The provider is registered before createProvider runs, so the entry stays in the map
        // even when creation returns false or throws.
        socketProviderMap.put(nid, socketProvider);
        try {
            isOK = socketProvider.createProvider();
        } catch (Exception e) {
            isOK = false;
        }
        return isOK;
    }

    /**
     * 加载一个连接池
     * 
     * @param cid
     * @param nid
     * @param serverIp
     * @param serverPort
     * @param initialSize
     * @param maxSize
     * @return
     */
    public static boolean loadPool(String cid, String nid, String serverIp, int serverPort, int initialSize, int maxSize) {
        boolean ret = true;
        // isNeedLoad compares only ip and port, so reloading with a different initialSize or
        // maxSize at the same address leaves the existing pool unchanged.
        if (!isNeedLoad(cid, nid, serverIp, serverPort)) {
            return ret;
        }
        TCPClientProvider socketProvider = new TCPClientProvider();
        socketProvider.setServerIp(serverIp);
        socketProvider.setServerPort(serverPort);
        socketProvider.setInitialSize(initialSize);
        socketProvider.setMaxClientSize(maxSize);
        socketProvider.setCid(cid);
        socketProvider.setNid(nid);

        Map<String, TCPClientProvider> socketProviderMap = connectMap.get(cid.trim());
        if (null == socketProviderMap) {
            socketProviderMap = Collections.synchronizedMap(new HashMap<String, TCPClientProvider>());
            connectMap.putIfAbsent(cid.trim(), socketProviderMap);
            socketProviderMap = connectMap.get(cid.trim());
        }
        socketProviderMap.put(nid, socketProvider);
        try {
            ret = socketProvider.createProvider();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    /**
     * 判断连接池是否需要加载
     * 
     * @param cid
     * @param nid
     * @param serverIp
     * @param serverPort
     * @return
     */
    public static boolean isNeedLoad(String cid, String nid, String serverIp, int serverPort) {
        // Has side effects: it may release a pool before reporting that a load is needed.
        if (isConnectionPoolExist(cid, nid)) {// 判断基于cid和nid查询到得连接池是否存在
            String tempServerIp = getTCPClientProviderIP(cid, nid);
            int tempServerPort = getTCPClientProviderPort(cid, nid);
            if (tempServerIp == null || tempServerIp.isEmpty() || !tempServerIp.equals(serverIp) || tempServerPort != serverPort) {
                releasePool(cid, nid);
            } else {
                return false;
            }
        } else {
            // A new cid and nid whose address is already served under another key causes that
            // other pool to be released, so the new key takes over that address.
            if (isConnectionPoolExistByIPAndPort(serverIp, serverPort)) {// 判断基于serverIp和serverPort查询到得连接池是否存在
                releasePoolByIpAndPort(serverIp, serverPort);
            }
        }

        return true;
    }

    // 依据serverIp与serverPort判断对应连接池是否存在
    public static boolean isConnectionPoolExistByIPAndPort(String ip, int port) {
        // Linear scan over every cid and nid. A provider with a null or empty ip never matches.
        boolean exist = false;
        Set<String> colonys = connectMap.keySet();
        for (String colony : colonys) {
            Map<String, TCPClientProvider> nidAndColonys = connectMap.get(colony);
            Set<String> nodes = nidAndColonys.keySet();
            for (String node : nodes) {
                TCPClientProvider provider = nidAndColonys.get(node);
                String sip = provider.getServerIp();
                int sport = provider.getServerPort();
                if (sip != null && !sip.isEmpty() && sip.equals(ip) && port == sport) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                break;
            }
        }
        return exist;
    }

    // 通过SeverIp及serverPort查找连接池，并进行相关释放操作
    public static void releasePoolByIpAndPort(String ip, int port) {
        // Only the first matching cid and nid in iteration order is released. Other pools sharing
        // the same ip and port stay registered.
        String cid = null;
        String nid = null;
        Set<String> colonys = connectMap.keySet();
        for (String colony : colonys) {
            Map<String, TCPClientProvider> nidAndColonys = connectMap.get(colony);
            Set<String> nodes = nidAndColonys.keySet();
            for (String node : nodes) {
                TCPClientProvider provider = nidAndColonys.get(node);
                String sip = provider.getServerIp();
                int sport = provider.getServerPort();
                if (sip != null && !sip.isEmpty() && sip.equals(ip) && port == sport) {
                    cid = colony;
                    nid = node;
                    break;
                }
            }
            if (cid != null && nid != null) {
                releasePool(cid, nid);
                return;
            }
        }
    }

    /**
     * 释放连接池
     * 
     * @param cid
     * @param nid
     */
    public static void releasePool(String cid, String nid) {
        // Unknown cid or nid is a no-op.
        Map<String, TCPClientProvider> socketProviderMap = connectMap.get(cid);
        if (null == socketProviderMap) {
            return;
        }
        TCPClientProvider provider = socketProviderMap.get(nid);
        if (null == provider) {
            return;
        }
        try {
            // Close failures are ignored, so the entry is always removed once it has been found.
            provider.closeProvider();
        } catch (Exception e) {

        }
        socketProviderMap.remove(nid);
    }

    /**
     * 从客户端池里获取TCPClient
     * 
     * @param cid
     * @param nid
     * @return
     */
    public static TCPClient getTCPClient(String cid, String nid) throws Exception {
        // Default result when no provider exists for the key. Callers receive an unconnected
        // client rather than null.
        TCPClient client = new TCPClient();
        Map<String, TCPClientProvider> socketProviderMap = connectMap.get(cid.trim());
        if (socketProviderMap != null) {
            TCPClientProvider socketProvider = socketProviderMap.get(nid);
            try {
                if (null != socketProvider) {
                    client = socketProvider.getTCPClient();
                }
            } catch (Exception e) {
                // Prints a fixed marker, then rethrows the provider's exception unchanged to the
                // caller.
                System.out.println("1111111111111111");
                throw e;
            }
        }

        return client;
    }

    /**
     * 归还TCPClient
     * 
     * @param client
     */
    public static void releaseTCPClient(TCPClient client) {
        try {
            // A client whose key is no longer valid is dropped instead of being returned to the
            // pool.
            if (!client.getSelectionKey().isValid()) {
                return;
            }
            // The interest set is reset to OP_WRITE before the client is handed back.
            client.getSelectionKey().interestOps(SelectionKey.OP_WRITE);

            // The provider is looked up by the client's own cid and nid. A missing or closed
            // provider means the client is not returned.
            TCPClientProvider tcpClientProvider = getTCPClientProviderByCidAndNid(client.getCid(), client.getNid());
            if (tcpClientProvider == null || tcpClientProvider.isClosed()) {
                return;
            }
            tcpClientProvider.freeTCPClient(client);
        } catch (Exception e) {
            // Any exception is swallowed, including one from a client that has no selection key.
            return;
        }
    }

    /**
     * 通过Cid和Nid获取TCPClientProvider
     * 
     * @param cid
     * @param nid
     * @return
     */
    public static TCPClientProvider getTCPClientProviderByCidAndNid(String cid, String nid) {
        Map<String, TCPClientProvider> socketProviderMap = connectMap.get(cid);
        if (null == socketProviderMap) {
            return null;
        }
        TCPClientProvider provider = socketProviderMap.get(nid);
        // Null when no provider is registered for this cid and nid.
        return provider;
    }

    /**
     * 获取serverIp
     * 
     * @param cid
     * @param nid
     * @return
     */
    public static String getTCPClientProviderIP(String cid, String nid) {
        TCPClientProvider provider = getTCPClientProviderByCidAndNid(cid, nid);
        if (null == provider) {
            return null;
        }
        return provider.getServerIp();
    }

    /**
     * 获取serverPort
     * 
     * @param cid
     * @param nid
     * @return
     */
    public static int getTCPClientProviderPort(String cid, String nid) {
        TCPClientProvider provider = getTCPClientProviderByCidAndNid(cid, nid);
        if (null == provider) {
            // 0 signals no provider. isNeedLoad reads the port only after confirming that a
            // provider exists.
            return 0;
        }
        return provider.getServerPort();
    }

    /**
     * 获取大集合cache
     * 
     * @return
     */
    public static ConcurrentHashMap<String, Map<String, TCPClientProvider>> getConnectMap() {
        // Returns the live map itself, so callers' changes affect every lookup in this class.
        return connectMap;
    }

    public static void printAllConnections() {
        for (String cid : connectMap.keySet()) {
            // Entries are copied before printing, and each line has the form "cid|nid, ip:port".
            for (Map.Entry<String, TCPClientProvider> entry : new ArrayList<Map.Entry<String, TCPClientProvider>>(connectMap.get(cid).entrySet())) {
                TCPClientProvider provider = entry.getValue();
                System.out.println(cid + "|" + entry.getKey() + ", " + provider.getServerIp() + ":" + provider.getServerPort());
            }
        }
    }
}
