/*
 * Checks that bad command lines make the program exit with status 255 and print the matching
 * message, with usage text only for argument errors.
 */
package extent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Runs the program in a child JVM, since main ends with System.exit on errors. */
class InvalidInputTest {

    @Test
    void invalidInputEndsWithStatus255() throws Exception {
        assertFails(true, "Missing required argument: url", "-user=n2e");
        // An unrecognised JDBC URL prefix counts as an argument error, so usage text is expected.
        assertFails(true, "Unsupported database: jdbc:sqlite:x.db", "-url=jdbc:sqlite:x.db", "-user=n2e");
        // No -pass and no console, since the child's input and output are pipes.
        assertFails(false, "No console available to enter password.", "-url=" + TestDatabase.POSTGRESQL.url, "-user=n2e");
    }

    /**
     * Launches the current JVM's java binary on the test classpath and merges error output into
     * standard output. It reads all of that output before waitFor, so a full pipe cannot stall the
     * child.
     */
    private static void assertFails(boolean usage, String message, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "-cp", System.getProperty("java.class.path"), Normalized2Expanded.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertEquals(255, process.waitFor(), output);
        assertTrue(output.contains(message), output);
        // Usage text must appear exactly when expected, not merely when allowed.
        assertEquals(usage, output.contains("Usage:"), output);
    }
}
