package com.zaldero.dadb;

import com.zaldero.dadb.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;

/**
 * Base of the client's tests: the stand-in status and SQL server runs in the test's JVM on the
 * ports of its settings, where the examples expect it (each test class has a JVM of its own).
 */
public abstract class StandInTest {

    public interface Main {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandInServer.main(new String[0]);
        Thread.sleep(300);
    }

    /** What main printed. */
    public static String output(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString("UTF-8");
    }

    public static Connection connect() throws Exception {
        Class.forName("com.zaldero.dadb.jdbc.Driver");
        return DriverManager.getConnection("127.0.0.1:9901", "root", "root");
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    public static int count(Connection conn, String sql) throws SQLException {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }
}
