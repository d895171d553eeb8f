/*
 * Drives Transfer.main end to end by answering its prompts from a scripted standard input, then
 * checks what it prints and what lands in each database. The answers name an Oracle database at
 * port 1521 with this run's SID, then the server at port 9901, then the table list and the
 * transfer type. Type 2 copies to the Oracle side, type 1 copies back, and type 3 prints rows
 * without reporting a transfer.
 */
package com.zaldero.dadb.data_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldero.dadb.StandInTest;
import com.zaldero.dadb.test.TestInsertToMultiDB;
import com.zaldero.dadb.test.TestJoin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class TransferTest extends StandInTest {

    // an Oracle database of this run's own
    static final String SID = "t" + System.currentTimeMillis();

    /** Standard input as a terminal gives it: one answer a read. */
    static class Terminal extends InputStream {
        /**
         * The answers not yet given, consumed one per read call.
         */
        Iterator<String> answers;

        Terminal(String... answers) {
            this.answers = Arrays.asList(answers).iterator();
        }

        @Override
        public int read(byte[] b, int off, int len) {
            // Once every answer is used, reads return end of stream, so a reader that asks again
            // stops instead of blocking.
            if (!answers.hasNext()) {
                return -1;
            }
            // The newline lets a line reader return each answer whole, and len is not checked, so
            // each answer plus its newline must fit the caller's buffer.
            byte[] line = (answers.next() + "\n").getBytes(StandardCharsets.UTF_8);
            System.arraycopy(line, 0, b, off, line.length);
            return line.length;
        }

        @Override
        public int read() {
            // Only the array form of read gives answers.
            throw new UnsupportedOperationException();
        }
    }

    static String transfer(String tables, String type) throws Exception {
        // Keeps the real standard input so the finally block can restore it, and later tests do
        // not read the script.
        InputStream in = System.in;
        System.setIn(new Terminal("no", "127.0.0.1", "1521", "dadb", "dadb", SID, "yes",
                "no", "127.0.0.1", "9901", "root", "root", "dadb_new", "yes", tables, type));
        try {
            return output(() -> Transfer.main(new String[0]));
        } finally {
            System.setIn(in);
        }
    }

    static Connection oracle() throws SQLException {
        return DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:" + SID, "dadb", "dadb");
    }

    @Test
    public void toOracleAndBack() throws Exception {
        // Fills tables a, b and c with the six rows each that the transfer counts below expect.
        TestInsertToMultiDB.main(new String[0]);
        String out = transfer("a,b,c", "2");
        assertTrue(out, out.contains("1:a1:1----------------"));
        assertTrue(out, out.contains("a: 6 rows transferred\nb: 6 rows transferred\nc: 6 rows transferred\n"));
        try (Connection oracle = oracle()) {
            assertEquals(6, count(oracle, "select count(*) from b where b_name like 'b%'"));
        }

        // Emptying the three tables on the server means that the type 1 transfer must refill them,
        // and the join output then shows the rows came back.
        try (Connection conn = connect()) {
            for (String table : new String[] { "a", "b", "c" }) {
                conn.createStatement().executeUpdate("delete from " + table);
            }
        }
        assertTrue(transfer("a,b,c", "1").contains("c: 6 rows transferred"));
        out = output(() -> TestJoin.main(new String[0]));
        assertTrue(out, out.contains("3:a3:b2:c1----------------\n4:a4:b3:c2----------------\n"
                + "5:a5:b4:c3----------------\n6:a6:b5:c4----------------\n"));
    }

    @Test
    public void missingTablesAndOtherTypes() throws Exception {
        try {
            // A table missing on the source side raises a SQLException that names it in upper
            // case.
            transfer("no_table", "2");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NO_TABLE"));
        }
        try (Connection conn = connect()) {
            // This table exists only on the server, so copying it with type 1 has nothing to read.
            conn.createStatement().executeUpdate("create table only_here(x int, y int, z int)");
            conn.createStatement().executeUpdate("insert into only_here values (1, 2, 3)");
        }
        try {
            transfer("only_here", "1");
            fail();
        } catch (SQLException e) {
            // Oracle's side lacks it: H2's own message
            assertTrue(e.getMessage(), e.getMessage().startsWith("Table \"ONLY_HERE\" not found"));
        }
        // Type 3 reads and prints the row 1,2,3 but reports no transfer count.
        String out = transfer("only_here", "3");
        assertTrue(out, out.contains("1:2:3----------------"));
        assertFalse(out, out.contains("transferred"));
    }
}
