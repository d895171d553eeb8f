/*
 * Checks AbstractThread's run modes through a subclass that records the name of the thread each
 * execute ran on, and checks DADBThreadFactory's naming. The settings map decides whether the
 * first run happens on the caller, whether runs repeat with a pause, and whether the thread is a
 * daemon. With no map there is a single run.
 */
package com.zaldero.dadb.comm.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

public class ThreadTest {

    static class Counting extends AbstractThread {
        List<String> runs = new CopyOnWriteArrayList<>();

        Counting(Map<String, Object> threadMap) {
            super(threadMap);
        }

        @Override
        public void execute() {
            runs.add(Thread.currentThread().getName());
        }
    }

    @Test
    public void runsOnceFirstThenInCycles() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put(AbstractThread.Constant.SLEEP_TIME, 20);
        map.put(AbstractThread.Constant.IS_CYCLE, true);
        map.put(AbstractThread.Constant.IS_INIT_RUN, true);
        map.put(AbstractThread.Constant.IS_DEAMON, true);
        Counting thread = new Counting(map);
        thread.service();
        // The initial run happens on the calling thread inside service, before service returns.
        assertEquals(Thread.currentThread().getName(), thread.runs.get(0));
        Thread.sleep(300);
        thread.setInterrupt(true);
        // With a 20 ms pause, 300 ms leaves room for well over three cycles.
        assertTrue(thread.runs.size() > 3);
        // Later runs happen on a pool thread whose name ends in _Counting.
        assertTrue(thread.runs.get(1).endsWith("_Counting"));
        // the interrupted thread ends its cycles and gives its pool thread back
        waitFor(() -> ((ThreadPoolExecutor) AbstractThread.exec).getActiveCount() == 0);

        // without settings it runs once
        Counting once = new Counting(null);
        once.service();
        waitFor(() -> once.runs.size() == 1);
        waitFor(() -> ((ThreadPoolExecutor) AbstractThread.exec).getActiveCount() == 0);
        // This is checked again after the pool is idle, so a second run would have shown up here.
        assertEquals(1, once.runs.size());
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to five seconds and fails the test on timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void factoryNamesAndDaemonFlags() {
        DADBThreadFactory factory = DADBThreadFactory.getFactory();
        factory.addAttribute("threadName", "Worker");
        factory.addAttribute("daemon", true);
        // With threadName and daemon set, the name gets a DADB_CLIENT_ prefix and ends with the
        // given name after the closing parenthesis.
        Thread named = factory.newThread(() -> { });
        assertTrue(named.getName().startsWith("DADB_CLIENT_main("));
        assertTrue(named.getName().endsWith(")_Worker"));
        assertTrue(named.isDaemon());
        // attributes hold for one thread only
        Thread plain = factory.newThread(() -> { });
        assertFalse(plain.getName().contains("DADB"));
        assertFalse(plain.isDaemon());
    }
}
