/*
 * Routes an outgoing TcpTransferInfo either to an in-process handler or over TCP, and returns the
 * reply. When SystemConfigCache.isLocalCall is set, send and sendByShortLink load a
 * BaseServerService implementation by class name and hand it the message through dealWithRecvMsg.
 * Otherwise send borrows a pooled TCPClient from TCPClientProviderFactory by cid and nid, and
 * sendByShortLink opens a fresh TCPClient to the given ip and port. Failures inside the try blocks
 * are logged or printed and leave the result null. isValid is a separate reachability probe that
 * opens and closes a socket.
 */
package com.zaldero.dadb.comm.socket;

import com.zaldero.dadb.comm.cache.SystemConfigCache;
import com.zaldero.dadb.comm.log.AILogFactory;
import com.zaldero.dadb.comm.log.AILogger;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.ifaces.BaseServerService;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.socket.nio.TCPClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

public class ClientMsgSendFactory {
    private static AILogger logger = AILogFactory.getLogger();

    /**
     * 长链接链接方法 本地调用和分布式调用的实现在此方法进行判断
     * 
     * @param mFlag:status,server
     * @param cid
     * @param nid
     * @param tcpTransferInfo
     * @return
     */
    public static TcpTransferInfo send(String mFlag, String cid, String nid, TcpTransferInfo tcpTransferInfo) {
        // Stays null when mFlag is neither "status" nor "server", or when the chosen path fails.
        TcpTransferInfo rspMsgInfo = null;
        // The static flag is read on every call, so changing it switches later calls between
        // reflection and sockets.
        if (SystemConfigCache.isLocalCall) {// 本地调用
            if ("status".equals(mFlag)) {
                try {
                    Class<?> klass = Class.forName("com.asiainfo.dadb.status.application.MsgInterceptService");
                    // A new handler instance is created per message; the class needs an accessible
                    // no-arg constructor, and a class that is not a BaseServerService fails the
                    // cast inside the try.
                    BaseServerService baseServerService = (BaseServerService) klass.newInstance();
                    rspMsgInfo = (TcpTransferInfo) baseServerService.dealWithRecvMsg(tcpTransferInfo);
                } catch (Exception ex) {
                    logger.error("ERROR", ex);
                }
            } else if ("server".equals(mFlag)) {
                try {
                    Class<?> klass = null;
                    // fastRunType picks which of the two server-side handler classes receives the
                    // message.
                    if (SystemConfigCache.fastRunType) {
                        klass = Class.forName("com.asiainfo.dadb.server.application.DADBSyncProcess");
                    } else {
                        klass = Class.forName("com.asiainfo.dadb.server.application.MsgInterceptService");
                    }
                    BaseServerService baseServerService = (BaseServerService) klass.newInstance();
                    rspMsgInfo = (TcpTransferInfo) baseServerService.dealWithRecvMsg(tcpTransferInfo);
                } catch (Exception ex) {
                    logger.error("ERROR", ex);
                }
            }
        } else {// 分布式调用
            if ("status".equals(mFlag)) {
                TCPClient socketInfo = null;
                try {
                    // When no pool is registered for cid and nid, the factory returns a plain new
                    // TCPClient instead of null.
                    socketInfo = TCPClientProviderFactory.getTCPClient(cid, nid);
                    // A client with no selection key that also reports invalid is rejected before
                    // sending; the IOException lands in the catch below and only its message is
                    // logged.
                    if (socketInfo.getSelectionKey() == null && !socketInfo.isValid()) {
                        throw new IOException();
                    }
                    rspMsgInfo = (TcpTransferInfo) socketInfo.send(tcpTransferInfo);
                } catch (Exception e) {
                    logger.error("error when send msg: " + e.getMessage());
                } finally {
                    // The client is closed only when it carries both cid and nid.
                    if (null != socketInfo && socketInfo.getCid() != null && socketInfo.getNid() != null) {
                        socketInfo.close();
                    }
                }
            } else if ("server".equals(mFlag)) {
                TCPClient socketInfo = null;
                try {
                    socketInfo = TCPClientProviderFactory.getTCPClient(cid, nid);

                    // Unlike the status branch, no selection-key check comes before the send.
                    rspMsgInfo = (TcpTransferInfo) socketInfo.send(tcpTransferInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != socketInfo) {
                        socketInfo.close();
                    }
                }
            }
        }
        return rspMsgInfo;
    }

    /**
     * 短链接的发送方法 本地调用和分布式调用的实现在此方法进行判断
     * 
     * @param ip
     * @param port
     * @param tcpTransferInfo
     * @return
     */
    public static TcpTransferInfo sendByShortLink(String ip, String port, TcpTransferInfo tcpTransferInfo) {
        TcpTransferInfo rspMsgInfo = null;
        if (SystemConfigCache.isLocalCall) {
            try {
                Class<?> klass = Class.forName("com.asiainfo.dadb.status.application.MsgInterceptService");
                BaseServerService baseServerService = (BaseServerService) klass.newInstance();
                rspMsgInfo = (TcpTransferInfo) baseServerService.dealWithRecvMsg(tcpTransferInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Integer.parseInt runs outside the try, so a non-numeric port reaches the caller as
            // NumberFormatException.
            TCPClient socketClient = new TCPClient(ip, Integer.parseInt(port), false);
            try {
                rspMsgInfo = (TcpTransferInfo) socketClient.send(tcpTransferInfo);
            } catch (Exception e) {
                logger.error("ERROR", e);
            } finally {
                if (null != socketClient) {
                    socketClient.close();
                }
            }
        }
        return rspMsgInfo;
    }

    /**
     * 判断链接是否有效
     * 
     * @param serverIp
     * @param port
     * @return
     */
    public static boolean isValid(String serverIp, int port) {
        try {
            // A freshly opened channel is blocking, so connect waits until the connection is made
            // or fails; the non-blocking switch and finishConnect then act on an already connected
            // channel.
            SocketChannel socketchannel = SocketChannel.open();
            SocketAddress remote = new InetSocketAddress(serverIp, port);
            socketchannel.connect(remote);
            socketchannel.configureBlocking(false);
            socketchannel.finishConnect();
            socketchannel.socket().close();
            return true;
        } catch (IOException e) {
            // Refused, unreachable or timed-out connections surface as IOException and map to
            // false.
            return false;
        }
    }

}
