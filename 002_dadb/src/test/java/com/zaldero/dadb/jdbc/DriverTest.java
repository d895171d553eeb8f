/*
 * Checks the driver's sign-in. TestDriver connects, TestDelete's account and a wrong root password
 * both fail with the server's credential error, and the dadb_1 account connects and closes.
 */
package com.zaldero.dadb.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldero.dadb.StandInTest;
import com.zaldero.dadb.test.TestDelete;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

public class DriverTest extends StandInTest {

    @Test
    public void testDriverConnectsThroughDbcp() throws Exception {
        assertTrue(output(() -> TestDriver.main(new String[0])).contains("连接成功!"));
    }

    @Test
    public void signInIsChecked() throws Exception {
        try {
            TestDelete.main(new String[0]);
            fail();
        } catch (SQLException e) {
            assertEquals("用户名密码错误", e.getMessage());
        }
        try {
            // The URL is a bare host and port, with no jdbc: prefix, and it still reaches this
            // driver.
            DriverManager.getConnection("127.0.0.1:9901", "root", "wrong");
            fail();
        } catch (SQLException e) {
            assertEquals("用户名密码错误", e.getMessage());
        }
        DriverManager.getConnection("127.0.0.1:9901", "dadb_1", "dadb1_password").close();
    }
}
