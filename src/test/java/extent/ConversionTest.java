/*
 * Checks, on each test database, that the program folds every extent table into numbered columns
 * of its parent table and then drops it. Each test empties the database, builds its tables with
 * SQL, runs the program's main in-process through TestDatabase.convert, and compares query results
 * as space-joined strings.
 */
package extent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class ConversionTest {

    /**
     * Both extent tables of orders are found and converted; the primary-key index of each extent
     * table, which PostgreSQL lists among the tables, and tables off the pattern are left alone.
     */
    @ParameterizedTest
    @EnumSource(TestDatabase.class)
    void convertsEveryExtentTable(TestDatabase db) throws Exception {
        try (Connection conn = db.connectEmpty()) {
            TestDatabase.execute(conn,
                    "CREATE TABLE orders (recid bigint PRIMARY KEY, note varchar(10))",
                    "INSERT INTO orders (recid) VALUES (1), (2), (3)",
                    "CREATE TABLE orders__3 (parent__id bigint, list__index int, amount numeric(10,2),"
                            + " status varchar(20) DEFAULT 'open', PRIMARY KEY (parent__id, list__index))",
                    "INSERT INTO orders__3 VALUES (1, 0, 1.50, 'paid'), (1, 2, 3.25, 'late'), (2, 1, 7, 'new')",
                    "CREATE TABLE orders__2 (parent__id bigint, list__index int, tag varchar(5),"
                            + " PRIMARY KEY (parent__id, list__index))",
                    "INSERT INTO orders__2 VALUES (2, 0, 'a'), (2, 1, 'b')",
                    "CREATE TABLE orders__2_old (parent__id bigint, list__index int, tag varchar(5))",
                    "CREATE TABLE orders_v2 (id bigint)");

            // An empty list means main logged no SEVERE message.
            assertEquals(List.of(), db.convert());

            // Each extent row fills the columns suffixed with its list__index plus one, so the
            // orders__3 row (1, 2, 3.25, 'late') lands in amount_3 and status_3 of recid 1. Slots
            // with no row keep the status default 'open' but hold null amounts, and 7 reads back
            // as 7.00 under numeric(10,2).
            assertEquals(List.of(
                    "1 1.50 null 3.25 paid open late null null",
                    "2 null 7.00 null open new open a b",
                    "3 null null null open open open null null"), TestDatabase.rows(conn,
                    "SELECT recid, amount_1, amount_2, amount_3, status_1, status_2, status_3, tag_1, tag_2"
                            + " FROM orders ORDER BY recid"));
            // Both extent tables are dropped, while names that do not end in __ and a number stay.
            assertEquals(List.of("orders", "orders__2_old", "orders_v2"), db.tables(conn));
        }
    }

    /** More rows than one page of 50,000: every page lands on its own rows. */
    @ParameterizedTest
    @EnumSource(TestDatabase.class)
    void copiesEveryPage(TestDatabase db) throws Exception {
        // The 120,001 rows make two full pages of 50,000 and a partial page of 20,001.
        String series = String.format(db.series, 120_001);
        try (Connection conn = db.connectEmpty()) {
            TestDatabase.execute(conn,
                    "CREATE TABLE big (recid bigint PRIMARY KEY)",
                    "CREATE TABLE big__1 (parent__id bigint, list__index int, v bigint)",
                    "INSERT INTO big SELECT n FROM " + series,
                    "INSERT INTO big__1 SELECT n, 0, n FROM " + series);

            assertEquals(List.of(), db.convert("-tables=big__1"));

            // The count equals every row only if each page's values landed on the recid they came
            // from.
            assertEquals(List.of("120001"), TestDatabase.rows(conn, "SELECT COUNT(*) FROM big WHERE v_1 = recid"));
        }
    }
}
