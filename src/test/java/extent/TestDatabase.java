package extent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * The test servers that scripts/test-databases.sh starts. Each setting is read from a system property
 * (pg.url, mariadb.url, db.user, db.pass) or the environment variable of the same name in upper
 * case with '_' for '.', and defaults to what the script creates.
 */
enum TestDatabase {
    /**
     * PostgreSQL tables are looked up in the public schema. MariaDB passes null, so no schema
     * filter applies.
     */
    POSTGRESQL("pg.url", "jdbc:postgresql://localhost:5432/n2e", "public", "generate_series(1, %d) AS s(n)"),
    MARIADB("mariadb.url", "jdbc:mariadb://localhost:3306/n2e", null, "(SELECT seq AS n FROM seq_1_to_%d) AS s");

    static final String USER = setting("db.user", "n2e");
    static final String PASS = setting("db.pass", "n2e");

    final String url;
    private final String schema;
    /** A FROM item with one column n holding 1 to the given count. */
    final String series;

    TestDatabase(String key, String defaultUrl, String schema, String series) {
        this.url = setting(key, defaultUrl);
        this.schema = schema;
        this.series = series;
    }

    private static String setting(String key, String defaultValue) {
        // A system property wins over the environment variable. For example, pg.url falls back to
        // PG_URL.
        String value = System.getProperty(key, System.getenv(key.toUpperCase().replace('.', '_')));
        return value != null ? value : defaultValue;
    }

    /** Connects after dropping every table, so that each test starts from an empty database. */
    Connection connectEmpty() throws SQLException {
        Connection conn = DriverManager.getConnection(url, USER, PASS);
        // Drops exactly what tables() lists, with the same catalog, schema and type filters.
        for (String table : tables(conn)) {
            execute(conn, "DROP TABLE " + table);
        }
        return conn;
    }

    List<String> tables(Connection conn) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), schema, "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        // Sorted, so tests can compare against a fixed list whatever order the driver returns.
        tables.sort(null);
        return tables;
    }

    static void execute(Connection conn, String... statements) throws SQLException {
        try (Statement statement = conn.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /** The rows of a query, each as its values joined by spaces. */
    static List<String> rows(Connection conn, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement statement = conn.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                // The first column must not be null, since new StringBuilder(null) throws. Later
                // nulls append as "null".
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(' ').append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Runs the program's main on this database and returns the SEVERE messages it logged. */
    List<String> convert(String... args) {
        List<String> severe = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Only SEVERE records are kept. Lower levels are ignored.
                if (record.getLevel() == Level.SEVERE) {
                    severe.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(Normalized2Expanded.class.getName());
        logger.addHandler(handler);
        // main runs in this JVM, so only arguments that succeed belong here. Errors end with
        // System.exit.
        try {
            Normalized2Expanded.main(Stream.concat(Stream.of("-url=" + url, "-user=" + USER, "-pass=" + PASS),
                    Stream.of(args)).toArray(String[]::new));
        } finally {
            // Removed even if main throws, so the handler cannot collect messages from later
            // tests.
            logger.removeHandler(handler);
        }
        return severe;
    }
}
