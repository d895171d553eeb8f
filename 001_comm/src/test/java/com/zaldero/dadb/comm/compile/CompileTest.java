/*
 * Checks the compile package's loading and file helpers. One test runs a main method and reads
 * what it printed, and another loads a class by name. A third creates jar files in a temporary
 * folder to see which ones the jar search finds, then checks RandomNums.
 */
package com.zaldero.dadb.comm.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zaldero.dadb.comm.utils.RandomNums;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static String[] output(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is swapped for a buffer while main runs and restored in finally, so a failing
        // run does not leave the output captured.
        System.setOut(new PrintStream(bytes));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break, so the lines come out the same whatever separator the
        // platform writes.
        return bytes.toString().split("\\R");
    }

    @Test
    public void aaaLoadsTheSameBbb() {
        String[] lines = output(() -> {
            try {
                AAA.main(new String[0]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Only the fourth printed line is checked, and it must name the same class loader that
        // this test sees for BBB.
        assertEquals("BBBB" + BBB.class.getClassLoader(), lines[3]);
    }

    @Test
    public void testAPrintsTwoTimings() {
        String[] lines = output(() -> {
            try {
                // TestA sits in the default package, so it is reached by name and reflection. The
                // cast passes the empty array as the single argument rather than as the varargs
                // list.
                Class.forName("TestA").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(2, lines.length);
        assertTrue(lines[0].matches("\\d+") && lines[1].matches("\\d+"));
    }

    @Test
    public void findJarsAndRandomNums() throws Exception {
        File sub = folder.newFolder("lib", "sub");
        Files.createFile(sub.toPath().resolve("a.jar"));
        Files.createFile(sub.toPath().resolve("b.JAR"));
        // The search starts at lib and reaches sub. It keeps a.jar but not b.JAR, so the suffix
        // match is case-sensitive, and each path is followed by the path separator.
        assertEquals(new File(sub, "a.jar").getAbsolutePath() + File.pathSeparator, FileUtils.findJars(sub.getParent()));
        assertEquals("", FileUtils.findJars(new File(folder.getRoot(), "none").getPath()));

        assertTrue(RandomNums.getRandom(6).matches("[0-9]{6}"));
        assertEquals("", RandomNums.getRandom(0));
        assertNotEquals(RandomNums.getRandom(20), RandomNums.getRandom(20));
    }
}
