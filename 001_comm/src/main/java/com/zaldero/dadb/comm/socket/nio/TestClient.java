package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.serial.impl.KryoImpl;

import java.util.ArrayList;
import java.util.List;

public class TestClient implements Runnable {
	@Override
	public void run() {
        long start = System.currentTimeMillis();
        // Runs once per thread; each failure is printed and the thread carries on.
        for (int i = 0; i < 1; i++) {
            TCPClient client = null;
            try {
                client = TCPClientProviderFactory.
                        getTCPClient("M_01", "M_01");

                client.setSerial(new KryoImpl());
                RemoteCallInfo remote = new RemoteCallInfo();
                remote.setClassName("com.test" + i);
                List list = new ArrayList();
                for (int m = 0; m < 2; m++) {
                    list.add("1111111111111111111111111111111111111111111111111111111");
                }
                remote.setTargetObject(list);
                try {
                    RemoteCallInfo info = (RemoteCallInfo) client.send(remote);
                } catch (Exception ex) {
                    System.out.println("112111111ASDFASDFASDFASDFASDFASDFASDFASD");
                    ex.printStackTrace();
                }
                client.close();
            } catch (Exception x) {
                System.out.println("ASDFASDFASDFASDFASDFASDFASDFASD");
                x.printStackTrace();
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        long end = System.currentTimeMillis();
        System.out.println(end - start);
	}

	public static void main(String[] args) throws Exception {
		TCPClientProviderFactory.loadPool("M_01", "M_01", "127.0.0.1",
				9900);
		int m = 0;
		// m is never changed, so this loop does not end.
		while (m >= 0) {
			for(int i=0; i<100; i++){
				new Thread(new TestClient()).start();
				Thread.sleep(1);
			} 
			Thread.sleep(10000);
		}
	}
}
