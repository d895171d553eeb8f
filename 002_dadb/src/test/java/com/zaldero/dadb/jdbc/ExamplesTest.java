/*
 * Runs the example programs under com.zaldero.dadb.test against the server and checks their
 * printed output or the rows they leave behind. The tests cover insert then join, repeated
 * sequence inserts, an aggregate select, a parameterized delete and an empty batch.
 */
package com.zaldero.dadb.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldero.dadb.StandInTest;
import com.zaldero.dadb.test.SelectFunc;
import com.zaldero.dadb.test.TestInsert;
import com.zaldero.dadb.test.TestInsertSequence;
import com.zaldero.dadb.test.TestInsertToMultiDB;
import com.zaldero.dadb.test.TestJoin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class ExamplesTest extends StandInTest {

    @Test
    public void insertToMultiDbThenJoin() throws Exception {
        TestInsertToMultiDB.main(new String[0]);
        String out = output(() -> TestJoin.main(new String[0]));
        assertTrue(out, out.contains("3:a3:b2:c1----------------\n4:a4:b3:c2----------------\n"
                + "5:a5:b4:c3----------------\n6:a6:b5:c4----------------\n"));
    }

    @Test
    public void insertSequenceTakesTheNextValue() throws Exception {
        TestInsertSequence.main(new String[0]);
        // Running it twice leaves two rows named '91', and the second id must be exactly one more
        // than the first, so each insert takes the sequence's next value.
        TestInsertSequence.main(new String[0]);
        try (Connection conn = connect()) {
            ResultSet rs = conn.createStatement().executeQuery("select id from STUDENTS where name = '91' order by id");
            rs.next();
            int first = rs.getInt(1);
            rs.next();
            assertEquals(first + 1, rs.getInt(1));
        }
    }

    @Test
    public void selectFuncPrintsTheMaxAgeAndDeleteTakesAParameter() throws Exception {
        try (Connection conn = connect()) {
            conn.createStatement().executeUpdate("insert into STUDENTS(id, name, age) values (2, 'ann', 30)");
            conn.createStatement().executeUpdate("insert into STUDENTS(id, name, age) values (3, 'al', 25)");
            conn.createStatement().executeUpdate("insert into STUDENTS(id, name, age) values (4, 'bo', 40)");
            assertTrue(output(() -> SelectFunc.main(new String[0])).contains("30:----------------"));

            // TestDelete's statement, with a user
            PreparedStatement ps = conn.prepareStatement("DELETE FROM STUDENTS " + "  WHERE id=?");
            ps.setInt(1, 2);
            // executeUpdate reports one row for id 2, and the count that follows confirms the row
            // is gone.
            assertEquals(1, ps.executeUpdate());
            assertEquals(0, count(conn, "select count(*) from STUDENTS where id = 2"));
        }
    }

    @Test
    public void emptyBatches() throws Exception {
        // TestInsert runs first so that table a is in place before the batch.
        TestInsert.main(new String[0]);
        try (Connection conn = connect()) {
            // A batch with nothing added returns an empty count array rather than failing.
            assertArrayEquals(new int[0], conn.prepareStatement("insert into a values (?, ?, ?)").executeBatch());
        }
    }
}
