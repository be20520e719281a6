/*
 * Checks that -tables restricts conversion to the listed names and that -pk sets the parent key
 * column, on PostgreSQL only.
 */
package extent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;
import org.junit.jupiter.api.Test;

class SelectionTest {

    /** -tables converts only the listed extent table, skipping a listed name off the pattern; -pk names the key. */
    @Test
    void convertsOnlyListedTablesOnTheGivenKey() throws Exception {
        TestDatabase db = TestDatabase.POSTGRESQL;
        try (Connection conn = db.connectEmpty()) {
            TestDatabase.execute(conn,
                    "CREATE TABLE people (id bigint PRIMARY KEY)",
                    "INSERT INTO people VALUES (1), (2)",
                    "CREATE TABLE people__2 (parent__id bigint, list__index int, name varchar(10))",
                    "INSERT INTO people__2 VALUES (1, 0, 'ann'), (2, 1, 'bob')",
                    "CREATE TABLE pets (id bigint PRIMARY KEY)",
                    "CREATE TABLE pets__2 (parent__id bigint, list__index int, kind varchar(10))",
                    "CREATE TABLE pets__2_old (parent__id bigint, list__index int, kind varchar(10))");

            // pets__2_old is listed but is off the pattern, and pets__2 matches but is not listed,
            // so only people__2 is converted.
            assertEquals(List.of(), db.convert("-tables=people__2,pets__2_old", "-pk=id"));

            // ann sits at list__index 0 and so lands in name_1, and bob at index 1 lands in
            // name_2.
            assertEquals(List.of("1 ann null", "2 null bob"),
                    TestDatabase.rows(conn, "SELECT id, name_1, name_2 FROM people ORDER BY id"));
            // Only people__2 is dropped.
            assertEquals(List.of("people", "pets", "pets__2", "pets__2_old"), db.tables(conn));
            // pets gains no columns, so nothing was merged into it.
            assertEquals(List.of("id"), TestDatabase.rows(conn, "SELECT column_name FROM information_schema.columns"
                    + " WHERE table_name = 'pets'"));
        }
    }
}
