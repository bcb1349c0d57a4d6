/*
 * Runs ChecksumMain's entry point with standard output captured and checks the printed lines. It
 * covers digests of a file, a directory's children and a literal string, and of standard input
 * when no inputs are given. It also checks that ALL and * run every algorithm, and that a missing
 * argument or an unknown algorithm fails.
 */
package app.checksum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChecksumMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String run(String... args) throws Exception {
        // System.out is restored in finally, so a throwing main still leaves later tests printing
        // normally.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ChecksumMain.main(args);
        } finally {
            System.setOut(old);
        }
        // Decoded as UTF-8 to match the PrintStream's encoding.
        return out.toString("UTF-8");
    }

    @Test
    public void printsDigestsOfFilesDirectoriesAndStrings() throws Exception {
        File file = folder.newFile("a.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        File dir = folder.newFolder("dir");
        Files.write(new File(dir, "b.txt").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The empty subdirectory must print nothing: the expected output holds only the b.txt line
        // for the directory.
        new File(dir, "sub").mkdir();

        // The expected MD5 of the three bytes written to both files and passed as the literal
        // argument.
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        // lower-case name is looked up again upper-cased
        assertEquals(md5 + "  " + file.getPath() + "\n" + md5 + "  b.txt\n" + md5 + "\n",
                run("md5", file.getPath(), dir.getPath(), "abc").replace("\r", ""));

        // no inputs: standard input is digested
        java.io.InputStream in = System.in;
        // System.in is swapped here and restored in finally, so later tests read the real stream.
        System.setIn(new java.io.ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)));
        try {
            assertEquals(md5 + "\n", run("MD5").replace("\r", ""));
        } finally {
            System.setIn(in);
        }
    }

    @Test
    public void allRunsEveryAvailableAlgorithmWithItsNameAsPrefix() throws Exception {
        String out = run("ALL", "abc");
        assertTrue(out, out.contains("MD5 900150983cd24fb0d6963f7d28e17f72\n"));
        assertTrue(out, out.contains("SHA-256 ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad\n"));
        // The * alias must print output identical to ALL, line for line.
        assertEquals(out, run("*", "abc"));
    }

    @Test
    public void noArgumentsGivesUsageAndUnknownAlgorithmFails() throws Exception {
        try {
            run();
            // Reached only if main accepted the call, which fails the test.
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Usage: java app.checksum.ChecksumMain [algorithm]"));
        }
        try {
            run("NOPE", "abc");
            fail();
        } catch (IllegalArgumentException e) {
            // DigestUtils reports the unknown algorithm
        }
    }
}
