/*
 * Keeps the client's connection pools in step with the server list by comparing the version ids
 * from StatusService against the last ones seen, reloading only on a change. One shared instance
 * is created lazily with double-checked locking on a volatile field. The first call to run does a
 * single pass and returns, and any later call polls every 100 ms without end.
 */
package com.zaldero.dadb.client.thread;

import com.zaldero.dadb.client.core.ServerService;
import com.zaldero.dadb.client.core.StatusService;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;

import java.util.List;
import java.util.Map;

public class VersionCheckThread implements Runnable {
    private VersionCheckThread() {

    }

    private boolean isFirstRun = true;
    private static volatile VersionCheckThread instance = null;
    /**
     * Empty strings make the first comparison differ from any reported version other than an empty
     * string, so the first pass loads the lists.
     */
    private String statusVersionId = "";
    private String serverVersionId = "";

    public static VersionCheckThread getInstance() {
        if (null == instance) {
            synchronized (VersionCheckThread.class) {
                if (null == instance) {
                    instance = new VersionCheckThread();
                }
            }
        }
        return instance;
    }

    public void run() {
        while (true) {
        	try {
			Map<String, String> versions = StatusService.getInstance().getVersions();
			String statusVersion = versions.get("MASTER_VERSION");

			String serverVersion = versions.get("SERVER_VERSION");

			if (!this.statusVersionId.equals(statusVersion)) {
				List<Map<String, String>> statusMapList = StatusService.getInstance().getStatusByVersionId(statusVersion);
				for (Map map : statusMapList) {
				}
				// Each stored id is updated only after its whole list is processed. If an
				// exception interrupts a pass, it is caught, the old id stays and the next pass
				// retries.
				this.statusVersionId = statusVersion;
			}

			if (!this.serverVersionId.equals(serverVersion)) {
				List<Map<String, String>> serverMapList = new ServerService().getServerListByVersionId(serverVersion);
				for (Map serverMap : serverMapList) {
					String serverIp = (String) serverMap.get("IP");
					String serverPort = (String) serverMap.get("PORT");

					String nid = (String) serverMap.get("NID");
					String cid = (String) serverMap.get("CID");
					TCPClientProviderFactory.loadPool(cid, nid, serverIp, Integer.parseInt(serverPort), 0, 50);
				}

				this.serverVersionId = serverVersion;
			}
        	}catch (Exception e) {
			}

			// the first run only checks once; later runs keep polling
			if (isFirstRun) {
				isFirstRun = false;
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
        }
    }
}
