/*
 * Checks how JDBC calls map onto the server's transactions. A server error carries the server's
 * own message, a failing batch leaves none of its rows, and with auto-commit off a second
 * connection sees only committed rows.
 */
package com.zaldero.dadb.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldero.dadb.StandInTest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.Test;

public class TransactionTest extends StandInTest {

    @Test
    public void aServerErrorCarriesTheServersMessageAndLeavesNothing() throws Exception {
        try (Connection conn = connect()) {
            try {
                conn.createStatement().executeQuery("select * from missing_table");
                fail();
            } catch (SQLException e) {
                // The server's message names the missing table in upper case.
                assertTrue(e.getMessage(), e.getMessage().contains("MISSING_TABLE"));
            }
            PreparedStatement ps = conn.prepareStatement("insert into b (b_id, b_name, bpk) values (?, ?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, "b1");
            ps.setInt(3, 1);
            ps.addBatch();
            ps.setInt(1, 2);
            ps.setString(2, "b2");
            // A string where the first row gave an int makes the second row of the batch fail on
            // the server.
            ps.setString(3, "not a number");
            ps.addBatch();
            try {
                ps.executeBatch();
                fail();
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("not a number"));
            }
            // The first row, valid on its own, is absent too, because the failed batch kept
            // nothing.
            assertEquals(0, count(conn, "select count(*) from b"));
        }
    }

    @Test
    public void withoutAutoCommitRollbackUndoesAndCommitKeeps() throws Exception {
        try (Connection conn = connect(); Connection other = connect()) {
            conn.setAutoCommit(false);
            conn.createStatement().executeUpdate("insert into c (c_id, c_name, cpk) values (1, 'c1', 1)");
            conn.createStatement().executeUpdate("insert into c (c_id, c_name, cpk) values (2, 'c2', 2)");
            assertEquals(2, count(conn, "select count(*) from c"));
            // The other connection runs its own transaction, so rows not yet committed stay
            // invisible to it.
            assertEquals(0, count(other, "select count(*) from c"));
            conn.rollback();
            // After the rollback, rows 1 and 2 never reach the other connection.
            assertEquals(0, count(other, "select count(*) from c"));

            conn.createStatement().executeUpdate("insert into c (c_id, c_name, cpk) values (3, 'c3', 3)");
            conn.commit();
            // Only row 3 is visible, because the commit applied to it alone.
            assertEquals(1, count(other, "select count(*) from c"));

            // switching auto-commit back on commits the open transaction; closing rolls one back
            conn.createStatement().executeUpdate("insert into c (c_id, c_name, cpk) values (4, 'c4', 4)");
            conn.setAutoCommit(true);
            conn.setAutoCommit(false);
            conn.createStatement().executeUpdate("insert into c (c_id, c_name, cpk) values (5, 'c5', 5)");
            conn.close();
            // The count is two because rows 3 and 4 were kept, while row 5 did not outlive the
            // close.
            assertEquals(2, count(other, "select count(*) from c"));
        }
    }
}
