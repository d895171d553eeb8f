/*
 * Keeps a pool of non-blocking TCP connections to one server address, with a background thread
 * polling a single Selector. Connections are opened in batches and registered for write interest;
 * the polling thread turns each writable key into a TCPClient and queues it in clientList, from
 * which getTCPClient hands them out. freeTCPClient re-arms write interest so the same key is
 * queued again. For replies, a waiting thread's Semaphore is stored per key in
 * selectableChannelMap and released when that key turns readable. currentSize counts open channels
 * against maxClientSize, and closeProvider stops the loop and wakes every waiting reader.
 */
package com.zaldero.dadb.comm.socket.nio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tcp NIO模式的 连接管理池
 *
 */
public class TCPClientProvider extends Thread {

    /**
     * 使用Nio模式
     */
    private Selector selector = null;

    public Selector getSelector() {
        return selector;
    }

    /**
     * 服务端IP
     */
    private String serverIp;

    /**
     * 服务端口
     */
    private int serverPort;

    /**
     * 初始连接数
     */
    private int initialSize = 50;
    /**
     * 每次动态增加连接时，新增加的连接数
     */
    private int incrementalSize = 5;
    /**
     * 最多允许的连接数
     */
    private int maxClientSize = 100;

    /**
     * 最大远程时间（单位秒）
     */
    private int maxIdletime = 5;

    /**
     * 空闲时间（单位秒）
     */
    private int freeTime = 3600;

    private int outTime = 3600;

    private String cid = null;

    private String nid = null;


    private ConcurrentHashMap<SelectionKey, Object> keyMap = new ConcurrentHashMap<SelectionKey, Object>();

    public Map<SelectionKey, Object> getKeyMap() {
        return keyMap;
    }

    /**
     * Per-key semaphore of a thread waiting for a reply; check() removes the entry and releases
     * the semaphore when the key becomes readable, and closeProvider releases all of them.
     */
    private volatile ConcurrentHashMap<SelectionKey, Semaphore> selectableChannelMap = new ConcurrentHashMap<SelectionKey, Semaphore>();

    public ConcurrentHashMap<SelectionKey, Semaphore> getSelectableChannelMap() {
        return selectableChannelMap;
    }

    public void setSelectableChannelMap(
            ConcurrentHashMap<SelectionKey, Semaphore> selectableChannelMap) {
        this.selectableChannelMap = selectableChannelMap;
    }

    public void addToSelectableChannelList(SelectionKey selectionKey,
                                           Semaphore semaphore) {
        selectableChannelMap.put(selectionKey, semaphore);
    }

    /**
     * In this class only createProvider takes this lock, so two setups of the selector and the
     * initial batch cannot interleave.
     */
    public Lock providerLock = new ReentrantLock();

    /**
     * 保存创建的连接集合
     */
    public LinkedBlockingQueue<TCPClient> clientList = new LinkedBlockingQueue<TCPClient>();

    /**
     * 初始化连接池
     *
     * @return 是否成功
     * @throws Exception
     */
    public boolean createProvider() throws Exception {
        boolean ret = false;
        providerLock.lock();
        try {
            try {
                this.selector = Selector.open();
            } catch (IOException e1) {
            }
            // Resetting check and isClosed lets run() loop again, including after an earlier
            // closeProvider.
            check = true;
            isClosed = false;
            try {
                // 按照初始连接数创建连接
                this.createTCPClients(this.initialSize);
                ret = true;
            } catch (IOException ex0) {
                System.out.println("IOException occured during create tcp connection. check: "
                        + this.cid + "|" + this.nid + ", "
                        + this.serverIp + ":" + this.serverPort);
                // Only IOException is caught: the provider still starts its polling thread and
                // returns false, and ServerCheckThread.check is given the ids and address of the
                // server that failed.
                ServerCheckThread.check(this.cid, this.nid, this.serverIp, this.serverPort);
            }
            // 启动选择器轮询线程；守护线程，不阻止客户端程序退出
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
            TCPClientCheckThread.list.add(this);
        } finally {
            providerLock.unlock();
        }
        return ret;
    }

    boolean load = true;

    Semaphore semaphore = new Semaphore(0);

    public Semaphore getSemaphore() {
        return semaphore;
    }

    public void setSemaphore(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    /**
     * Single permit: only one thread at a time can add a batch of connections in getTCPClient.
     */
    private Semaphore createSemaphore = new Semaphore(1);

    /**
     * 从连接池中获取一个连接
     *
     * @return
     */
    public TCPClient getTCPClient() throws Exception {
        TCPClient client = null;
        // Fails fast with an IOException while ServerCheckThread reports this cid/nid as not
        // alive, before touching the pool.
        if (!ServerCheckThread.serverAlive(this.cid, this.nid)) {
            String detail = "cid:" + this.cid + ", " + "nid:" + this.nid + ", "
                    + "ip: " + this.serverIp + ", port: " + this.serverPort + ", " + "not alive.";
            System.out.println(detail);
            throw new IOException();
        }
        try {
            // 如果当前可用的连接数为空，则创建新连接
            if (0 == this.clientList.size()) {
                // The size is read again once the permit is held, skipping creation if a client
                // has appeared meanwhile; creation errors are only printed, and the poll below
                // decides the outcome.
                createSemaphore.acquire(1);
                try {
                    if (0 == this.clientList.size()) {
                        this.createTCPClients(this.incrementalSize);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    createSemaphore.release();
                }
            }

            // 带超时的访问
            client = this.clientList.poll(10,TimeUnit.SECONDS);

            if(client==null){
                System.out.println("get tcpclient == null of: " + this.cid + "|" + this.nid);
                throw new Exception();
            }
            SelectionKey selectionKey = client.getSelectionKey();
            // A client counts as usable only if it is marked available and its key is still
            // registered; its update time is then stamped.
            if (client.isAvaliable() && selectionKey.isValid()) {
                client.setUpdateTime(System.currentTimeMillis());
                return client;
            }

            // Otherwise the dead socket is closed and dropped from selectionMap and from the
            // count, and the method calls itself for the next client, rechecking server liveness
            // each time.
            SocketChannel socketSocket = (SocketChannel) selectionKey.channel();
            socketSocket.socket().close();
            this.removeSession(client);
            this.currentSize.getAndDecrement();
            return this.getTCPClient();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 清空连接池中所有连接
     */
    public void clear() {
        // Drains the queue until poll returns null, closing each client; clients already handed
        // out are not in the queue and stay open.
        while (true) {
            TCPClient client = this.clientList.poll();
            if (null == client) {
                return;
            }
            this.closeTCPClient(client);
        }
    }

    public boolean valid(final SelectionKey selectionKey) {
        return true;
    }

    /**
     * 关闭连接并减少当前连接数
     */
    public void closeTCPClient(TCPClient client) {
        // Any failure, including a null key or channel, is swallowed, and in that case currentSize
        // is not decremented.
        try {

            SocketChannel channel = (SocketChannel) (client
                    .getSelectionKey().channel());
            channel.socket().close();
            this.currentSize.decrementAndGet();
        } catch (Exception e) {
        }
    }

    /**
     * 释放连接到连接池
     *
     * @param tclient client
     */
    public void freeTCPClient(TCPClient tclient) {
        // The client object is not put back: adding OP_WRITE makes the polling thread see the key
        // writable and queue a fresh TCPClient for it. Clients not marked available are left as
        // they are.
        if (tclient.isAvaliable()) {
            SelectionKey selectionKey = tclient.getSelectionKey();
            selectionKey.interestOps(selectionKey.interestOps()
                    | SelectionKey.OP_WRITE);
        }
    }

    public synchronized void refreshProvider() throws Exception {
    }

    /**
     * Loop flag for run(); cleared by closeProvider, set again by createProvider.
     */
    private boolean check = true;

    private boolean isClosed = false;

    Semaphore sem = new Semaphore(1);

    public void closeProvider() throws Exception {
        // Runs once until createProvider clears isClosed again. The queue and counter are replaced
        // rather than reused, the selector is closed and check is cleared so run() exits after the
        // current pass; every stored semaphore is then released so threads blocked on a reply wake
        // up.
        if (!isClosed) {
            isClosed = true;
            this.clear();
            this.clientList = new LinkedBlockingQueue<TCPClient>();
            selector.close();
            this.check = false;
            TCPClientCheckThread.list.remove(this);
            this.currentSize = new AtomicInteger(0);
            Set<Map.Entry<SelectionKey, Semaphore>> entries = selectableChannelMap
                    .entrySet();
            for (Map.Entry<SelectionKey, Semaphore> entry : entries) {
                Semaphore semaphore = entry.getValue();
                semaphore.release();
            }
            selectableChannelMap.clear();
        }
    }

    public boolean isClosed() {
        return isClosed;
    }

    // 当前连接数
    protected volatile AtomicInteger currentSize = new AtomicInteger(0);

    static ReentrantLock lock = new ReentrantLock();

    /**
     * False while createTCPClients is registering a channel; check() then sleeps 1 ms before its
     * next select.
     */
    private boolean isCreateChannel = true;

    /**
     * Opens up to num connections, stopping early once currentSize reaches maxClientSize; zero or
     * less means no cap. With maxClientSize 100, currentSize 98 and num 5, two are made. The count
     * rises when a channel opens, so a failed connect closes it, lowers the count and rethrows,
     * leaving earlier connections in place.
     */
    private void createTCPClients(int num) throws Exception {
        int initalSize = 0;
        try {
                while (initalSize < num
                        && (maxClientSize <= 0 || currentSize.get() < maxClientSize)) {
                    SocketChannel socketchannel = null;
                    try {
                        // 创建一个SocketChannel连接
                        socketchannel = this.createTCPClient();
                        SocketAddress remote = new InetSocketAddress(
                                this.serverIp, this.serverPort);
                        // 建立连接
                        socketchannel.connect(remote);
                        // 标记通道为非阻塞
                        socketchannel.configureBlocking(false);

                        // Linger on with timeout 0 makes close drop unsent data and reset the
                        // connection instead of a normal shutdown.
                        socketchannel.socket().setSoLinger(true, 0);
                        socketchannel.finishConnect();
                        SelectionKey key = null;
                        // 注册通道，关注写事件
                        isCreateChannel = false;
                        do {
                            key = socketchannel.register(selector,
                                    SelectionKey.OP_WRITE);
                        } while (null == key);
                        isCreateChannel = true;
                        initalSize++;

                    } catch (IOException e) {
                        if (null != socketchannel) {
                            socketchannel.close();
                            currentSize.decrementAndGet();
                        }
                        throw e;
                    }
                }
            }catch (Exception e) {
                        throw e;
            }
    }

    /**
     * 创建一个SocketChannel
     *
     * @return SocketChannel
     * @throws Exception
     */
    public SocketChannel createTCPClient() throws Exception {
        // Only opens an unconnected channel and counts it in currentSize; the caller connects it
        // and must lower the count on failure.
        SocketChannel socketchannel = SocketChannel.open();
        currentSize.getAndIncrement();
        return socketchannel;
    }

    public long getCurrentLongTime() {
        return System.currentTimeMillis();
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public int getIncrementalSize() {
        return incrementalSize;
    }

    public void setIncrementalSize(int incrementalSize) {
        this.incrementalSize = incrementalSize;
    }

    public int getMaxClientSize() {
        return maxClientSize;
    }

    public void setMaxClientSize(int maxClientSize) {
        this.maxClientSize = maxClientSize;
    }

    public int getMaxIdletime() {
        return maxIdletime;
    }

    public void setMaxIdletime(int maxIdletime) {
        this.maxIdletime = maxIdletime;
    }

    public int getOutTime() {
        return outTime;
    }

    public void setOutTime(int outTime) {
        this.outTime = outTime;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public ReentrantLock selectableChannelLock = new ReentrantLock();

    private Map<SelectionKey, String> selectionMap = new ConcurrentHashMap<SelectionKey, String>();

    public void removeSession(TCPClient client) {
        this.selectionMap.remove(client.getSelectionKey());
    }

    private Set<SelectionKey> readingKeys = new HashSet<SelectionKey>();

    @Override
    public void run() {
        // Runs check() repeatedly on the daemon thread started by createProvider until
        // closeProvider clears check.
        while (check) {
            check();
        }
    }

    public void check() {
        try {
            /**
             * 处于非打开状态（未打开或被关闭），休息一下继续下一次循环。
             */
            if (!selector.isOpen()) {
                // A closed selector makes the select below throw; the 100 ms sleep keeps that
                // failing pass from spinning.
                Thread.sleep(100);// 100毫秒的空闲
            }
            /**
             * 正在创建连接期间，稍作等待
             */
            if (!isCreateChannel) {
                Thread.sleep(1);
            }
            // Waits at most 10 ms so the loop rechecks its flags and newly registered channels
            // often.
            int size = selector.select(10);
            if (size > 0) {
                Iterator<SelectionKey> selectionKeys = selector.selectedKeys()
                        .iterator();
                while (selectionKeys.hasNext()) {
                    SelectionKey selectionKey = selectionKeys.next();
                    // Each key is removed from the selected set by hand; otherwise it would be
                    // reported again on the next select.
                    selectionKeys.remove();

                    /**
                     * 处理读操作
                     */
                    if (selectionKey.isValid() && selectionKey.isReadable()) {
                        // Acts only when a thread is queued on the key's semaphore: read interest
                        // is dropped so the key stops firing, the entry removed, and the waiter
                        // released to read the channel itself. Without a waiter the event stays
                        // and is reported again; continue skips write handling for this key.
                        Semaphore semaphore = selectableChannelMap
                                .get(selectionKey);
                        if (null != semaphore && semaphore.hasQueuedThreads()) {
                            selectionKey.interestOps(selectionKey.interestOps()
                                    & ~SelectionKey.OP_READ);
                            selectableChannelMap.remove(selectionKey);
                            semaphore.release();
                        }
                        continue;
                    }

                    /**
                     * 处理写操作
                     */
                    if (selectionKey.isValid() && selectionKey.isWritable()) {
                        // Write interest is cleared first so this key yields one TCPClient until
                        // freeTCPClient sets it again; the new client carries this provider's ids
                        // and address and goes to the back of the queue.
                        selectionKey.interestOps(selectionKey.interestOps()
                                & ~SelectionKey.OP_WRITE);
                        TCPClient client = new TCPClient();
                        client.setSelectionKey(selectionKey);
                        client.setCid(cid);
                        client.setNid(nid);
                        client.setServerIp(serverIp);
                        client.setPort(serverPort);
                        client.setUpdateTime(System.currentTimeMillis());
                        client.setAvaliable(true);
                        this.clientList.add(client);
                    }
                }
            }
        } catch (Exception e) {
            // 此处代码容错，再次循环不做任何输出提示。
        }
    }
}
