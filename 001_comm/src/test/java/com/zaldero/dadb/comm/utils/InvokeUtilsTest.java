/*
 * Maps JDBC rows to objects and to maps using an H2 in-memory database, and looks methods up by
 * name and parameter types. The row test shows columns going to setters by label, extra columns
 * being ignored and values arriving in the setter's type.
 */
package com.zaldero.dadb.comm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class InvokeUtilsTest {

    public static class Student {
        private Integer id;
        private String userName;
        private Long score;
        /**
         * This field has no setter and no column, so it shows that mapping leaves other fields at
         * their defaults.
         */
        private String unmapped = "kept";

        public void setId(Integer id) {
            this.id = id;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setScore(Long score) {
            this.score = score;
        }
    }

    static ResultSet query(Connection conn) throws Exception {
        Statement st = conn.createStatement();
        // user_name is renamed to USERNAME, and it still reaches setUserName, so the label match
        // ignores case; age has no setter in Student.
        return st.executeQuery("select id, user_name as USERNAME, age, score from students order by id");
    }

    @Test
    public void rowsBecomeObjectsAndMaps() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:invoke")) {
            conn.createStatement().execute("create table students(id int, user_name varchar(20), age int, score numeric(10))");
            // Ann's score is null, so the mapping has to cope with a null column value.
            conn.createStatement().execute("insert into students values (1, 'ann', 20, null), (2, 'bob', 21, 7)");

            List<Student> students = InvokeUtils.getObjectListFromResultSet(Student.class, query(conn));
            assertEquals(2, students.size());
            assertEquals(Integer.valueOf(2), students.get(1).id);
            assertEquals("bob", students.get(1).userName);
            // The numeric column ends up as the Long that setScore takes.
            assertEquals(Long.valueOf(7), students.get(1).score);
            assertEquals("kept", students.get(1).unmapped);

            List<Map<String, Object>> rows = InvokeUtils.getMapListFromResultSet(query(conn));
            assertEquals("ann", rows.get(0).get("USERNAME"));
            // Map keys are the upper-case column labels, and AGE keeps its JDBC value, an Integer
            // here.
            assertEquals(21, rows.get(1).get("AGE"));
        }
    }

    @Test
    public void methodLookups() throws Exception {
        assertEquals("setId", InvokeUtils.getMethodByNameAndType("setId", Integer.class, Student.class).getName());
        // The parameter type must match exactly: int does not find setId(Integer).
        assertNull(InvokeUtils.getMethodByNameAndType("setId", int.class, Student.class));
        // A null type looks for a method with no parameters, and toString is inherited, so
        // inherited methods count.
        assertEquals("toString", InvokeUtils.getMethodByNameAndType("toString", null, Student.class).getName());

        assertEquals("indexOf", InvokeUtils.getMethod("java.lang", "String", "indexOf", new String[] { "java.lang.String" }).getName());
        // An empty package lets the class name be given in full instead.
        assertEquals("length", InvokeUtils.getMethod("", "java.lang.String", "length", null).getName());
        assertNull(InvokeUtils.getMethod("java.lang", "String", "nothing", null));
        assertEquals("substring", InvokeUtils.getMethod(String.class, "substring", new Class<?>[] { int.class, int.class }).getName());
        assertEquals("concat", InvokeUtils.getMethod(String.class, "concat", new String[] { "java.lang.String" }).getName());
        assertNull(InvokeUtils.getMethod(String.class, "concat", new String[] { "java.lang.Integer" }));
    }
}
