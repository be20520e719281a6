package extent;

import java.io.Console;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Converts columns normalized as extent tables into expanded columns.
 *
 * <p><b>Usage:</b></p>
 * <pre>
 * java -cp app.jar:postgresql-xx.jar:mariadb-java-client-xx.jar extent.Normalized2Expanded \
 *  -url=jdbc:&lt;DB TYPE&gt;://&lt;DB HOST&gt;:&lt;DB PORT&gt;/&lt;DB NAME&gt;?connectTimeout=15 \
 *  -user=&lt;DB USER&gt; \
 *  -pass=&lt;DB PASS&gt;
 * </pre>
 *
 * <p><b>Parameters:</b></p>
 * <ul>
 *   <li><b>url</b>: The JDBC URL for the database connection, including the database type,
 *       host, port, and database name. Optional connection parameters (e.g., connectTimeout)
 *       can be added.
 *       <br>Example: <code>jdbc:postgresql://localhost:5432/mydatabase</code>
 *       <br>Example: <code>jdbc:mariadb://db.example.com:3306/testdb?connectTimeout=15</code>
 *   </li>
 *   <li><b>user</b>: The database user name.
 *       <br>Example: <code>-user=admin</code>
 *   </li>
 *   <li><b>pass</b>: The database password.
 *       <br>Example: <code>-pass=secret123</code>
 *   </li>
 * </ul>
 *
 * <b>Example Usage:</b>
 * <pre>
 * java -cp app.jar:postgresql-xx.jar:mariadb-java-client-xx.jar extent.Normalized2Expanded \
 *  -url=jdbc:postgresql://localhost:5432/mydatabase \
 *  -user=admin \
 *  -pass=secret123
 * </pre>
 *
 */
public class Normalized2Expanded {

    private static final Logger logger = Logger.getLogger(Normalized2Expanded.class.getName());

    // Pattern to match table names with format: <name>__<extent>
    private static final Pattern TABLE_PATTERN = Pattern.compile("(.+)__([0-9]+)");

    /**
     * Limits the number of rows updated by a single statement of a batch.
     */
    private static final int LIMIT = 50_000;

    // Primary key column name
    private static String PK;

    // Database connection parameters
    private static String URL;
    private static String USER;
    private static String PASS;

    /**
     * Stores columns of each extent table.
     */
    private final Map<String, List<Column>> normalizedColumns = new HashMap<>();

    /**
     * Mapping between normalized tables and their corresponding base tables.
     */
    private final Map<String, String> tableMapping = new HashMap<>();

    private final Connection conn;
    private final Dialect dialect;

    public Normalized2Expanded(Connection conn, Dialect dialect) {
        this.conn = conn;
        this.dialect = dialect;
    }

    /**
     * Main entry point of the application. Handles command-line arguments, initializes
     * the logger, opens the database connection, and performs the data migration.
     */
    public static void main(String[] args) {
        try {
            initLogger();
            initArgs(args);
            Dialect dialect = getDialect(URL);
            Connection connection = getConnection();
            new Normalized2Expanded(connection, dialect).convertTables(getNormalizedTables(args, connection, dialect));
        } catch (SQLException e) {
            logger.severe("Database error occurred: " + e.getMessage());
            System.exit(-1);
        } catch (IllegalArgumentException e) {
            logger.severe("Invalid input: " + e.getMessage());
            printUsage();
            System.exit(-1);
        }
    }

    /**
     * Prints the usage instructions for running the application from the command line.
     */
    private static void printUsage() {
        System.err.println("Usage:");
        System.err.println("  java -cp lib/postgresql-42.2.5.jar" + File.pathSeparator + "lib/mariadb-java-client-3.5.7.jar extent.Normalized2Expanded");
        System.err.println();
        System.err.println("Required arguments:");
        System.err.println("  -url=jdbc:<mariadb|postgresql>://<host>:<port>/<dbName>?connectTimeout=15");
        System.err.println("      Example: -url=jdbc:postgresql://localhost:5432/mydatabase");
        System.err.println("      Example: -url=jdbc:mariadb://db.example.com:3306/testdb?connectTimeout=15");
        System.err.println("  -user=<dbUser>");
        System.err.println("      Example: -user=admin");
        System.err.println();
        System.err.println("Optional arguments:");
        System.err.println("  -pass=<dbPassword>");
        System.err.println("      Example: -pass=secret123");
        System.err.println("  -tables=<extent_table1,extent_table2,extent_table3>");
        System.err.println("      Comma-separated list of tables to process.");
        System.err.println("      Example: -tables=users__5,orders__10,products__2");
        System.err.println();
        System.err.println("Notes:");
        System.err.println("  -Ensure the database drivers are included in the classpath.");
    }

    /**
     * Configures the global logger with a default console handler and a custom log format.
     */
    private static void initLogger() {
        var consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(Level.ALL);
        consoleHandler.setFormatter(new SimpleFormatter() {
            private static final String PATTERN = "[%s][%s] %s: %s\n";

            @Override
            public synchronized String format(LogRecord record) {
                LocalDateTime d = LocalDateTime.now();
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

                return String.format(PATTERN,
                        d.format(dtf),
                        record.getLevel(),
                        record.getLoggerName(),
                        record.getMessage()
                );
            }
        });
        // Parent handlers are disabled so that each message is printed once, through this
        // formatter only.
        logger.setUseParentHandlers(false);
        logger.addHandler(consoleHandler);
    }

    /**
     * Reads the connection parameters and the primary key name from the command-line arguments.
     *
     * @param args         The array of command-line arguments.
     */
    private static void initArgs(String[] args) {
        URL = readArg(args, "url");
        if (URL == null) {
            throw new IllegalArgumentException("Missing required argument: url");
        }
        // The primary key column of the base tables defaults to "recid" and is used to join each
        // extent row's parent__id.
        PK = readArg(args, "pk", "recid");
        USER = readArg(args, "user");
        PASS = readArg(args, "pass");
    }

    /**
     * Opens the database connection, asking for the password on the console if none was given.
     */
    private static Connection getConnection() throws SQLException {
        // A missing or empty -pass falls back to a console prompt, which needs an interactive
        // terminal.
        if (PASS == null || PASS.isEmpty()) {
            Console console = System.console();
            if (console == null) {
                logger.severe("No console available to enter password.");
                throw new SQLException("Password not provided and console unavailable.");
            }
            char[] chPass = console.readPassword("Password for user %s: ", USER);
            if (chPass == null || chPass.length == 0) {
                logger.severe("No password entered.");
                throw new SQLException("Password required.");
            }
            PASS = new String(chPass);
        }
        try {
            return DriverManager.getConnection(URL, USER, PASS);
        } catch (SQLException e) {
            logger.severe("Failed to initialize database connection: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Determines the database dialect based on the JDBC URL.
     */
    private static Dialect getDialect(String url) {
        if (url.startsWith("jdbc:postgresql:")) {
            return new PgDialect();
        } else if (url.startsWith("jdbc:mariadb:")) {
            return new MariaDialect();
        } else {
            throw new IllegalArgumentException("Unsupported database: " + url);
        }
    }

    /**
     * Retrieves a list of normalized tables from the command-line arguments.
     * If no arguments are provided, it queries the database metadata to find all tables
     * that match the normalized pattern (e.g., <name>__<extent>).
     */
    private static List<String> getNormalizedTables(String[] args, Connection connection, Dialect dialect) throws SQLException {
        String tablesArg = readArg(args, "tables");
        // An explicit -tables list is used as given, without checking the names against the
        // pattern; initialize skips the ones that do not match.
        if (tablesArg != null && !tablesArg.isEmpty()) {
            return Arrays.stream(tablesArg.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .collect(Collectors.toList());
        }

        List<String> tables = new ArrayList<>();
        final String catalog = connection.getCatalog();
        try (final ResultSet rs = connection.getMetaData().getTables(
                dialect.getCatalogPattern(catalog),
                dialect.getSchemaPattern(catalog),
                null, null)) {
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME").trim();
                Matcher matcher = TABLE_PATTERN.matcher(tableName);
                // Only names ending in "__" plus digits are taken as extent tables.
                if (matcher.matches()) {
                    tables.add(tableName);
                }
            }
        }

        if (tables.isEmpty()) {
            logger.warning("No normalized tables found in the database.");
        }

        return tables;
    }

    /**
     * Reads a key-value parameter from the command-line arguments.
     *
     * @param args         Array of command-line arguments.
     * @param name         The name of the parameter (without the "-" prefix).
     * @return The value of the parameter, or null if not found.
     */
    private static String readArg(String[] args, String name) {
        return readArg(args, name, null);
    }

    /**
     * Reads a key-value parameter from the command-line arguments.
     *
     * @param args         Array of command-line arguments.
     * @param name         The name of the parameter (without the "-" prefix).
     * @param defaultValue Default value to return if the parameter is not found.
     * @return The value of the parameter, the default value if not found, or null if there are no
     *         arguments or no name.
     */
    private static String readArg(String[] args, String name, String defaultValue) {
        // Without any arguments even the default is not returned, so "pk" is null rather than
        // "recid" in that case.
        if (args == null || args.length == 0 || name == null || name.isEmpty()) {
            return null;
        }
        String prefix = "-" + name + "=";
        // The first argument with the matching prefix wins; later duplicates are ignored.
        for (String arg : args) {
            if (arg.startsWith(prefix)) {
                return arg.substring(prefix.length());
            }
        }
        return defaultValue;
    }

    /**
     * Executes the data migration process from normalized tables to the base table
     * in the target database.
     */
    public void convertTables(List<String> normalizedTables) throws SQLException {
        // The steps run in this order because data can only be moved into columns that exist, and
        // the extent tables are dropped only after their data was moved.
        initialize(normalizedTables);

        updateStructureStep();
        migrateDataStep();
        // Dropping runs even for tables whose columns failed to be added, since structure errors
        // are only logged.
        dropExtentTablesStep();

        logger.info("Conversion completed successfully.");
    }

    /**
     * Prepares the migration by parsing table details and populating the table mapping
     * and column information.
     */
    private void initialize(List<String> tableNames) throws SQLException {
        // An empty list is rejected here, so a database with no extent tables ends in the usage
        // message instead of a silent no-op.
        if (tableNames == null || tableNames.isEmpty()) {
            throw new IllegalArgumentException("The list of normalized tables cannot be null or empty.");
        }

        // Table names that do not match the pattern are skipped with a warning instead of stopping
        // the run.
        for (String tableName : tableNames) {
            Matcher matcher = TABLE_PATTERN.matcher(tableName);
            // The whole name must match; the pattern is greedy, so "orders__2__10" maps to base
            // "orders__2" with extent 10.
            if (matcher.matches()) {
                tableMapping.put(tableName, matcher.group(1));
                try {
                    int tableExtent = Integer.parseInt(matcher.group(2));
                    List<Column> columns = getColumns(tableName, tableExtent);
                    normalizedColumns.put(tableName, columns);
                } catch (NumberFormatException e) {
                    // A name whose digits overflow int is removed from the mapping so that later
                    // steps never see a table without columns.
                    tableMapping.remove(tableName);
                    logger.severe("Invalid extent value in table name: " + tableName + ". Skipping table.");
                } catch (SQLException e) {
                    logger.severe("Error retrieving columns for table: " + tableName + ". " + e.getMessage());
                    throw e;
                }
            } else {
                logger.warning("Provided table '" + tableName + "' does not match the expected pattern. Skipping.");
            }
        }
    }

    /**
     * Updates the structure of the tables in the target database to match the expanded
     * column model. For each table mapping, it takes the columns collected from the extent tables
     * and appends them to the corresponding base table, so that the base table
     * is ready to receive the migrated data.
     */
    private void updateStructureStep() {
        for (Map.Entry<String, String> mapEntry : tableMapping.entrySet()) {
            String tableName = mapEntry.getKey();
            String baseTableName = mapEntry.getValue();

            logger.info("Structure update: " + tableName + " => " + baseTableName);

            List<Column> columns = normalizedColumns.get(tableName);
            for (Column column : columns) {
                appendColumnToBaseTable(baseTableName, column);
            }
        }
        logger.info("Structure updated for all tables.");
    }

    /**
     * Migrates data from the normalized tables to the target (expanded) database tables.
     * For each table mapping, it takes the columns collected for the source table and moves the data
     * to the corresponding base table, using the required extent values.
     *
     * @throws SQLException if an error occurs during data migration
     */
    private void migrateDataStep() throws SQLException {
        for (Map.Entry<String, String> mapEntry : tableMapping.entrySet()) {
            String tableName = mapEntry.getKey();
            String baseTableName = mapEntry.getValue();

            logger.info("Migrate data: " + tableName + " => " + baseTableName);

            List<Column> columns = normalizedColumns.get(tableName);
            moveDataToBaseTable(tableName, baseTableName, columns);
        }
    }

    /**
     * Moves data from the source table to the target base table, mapping columns and updating
     * rows in batches.
     *
     * @param sourceTable The name of the source table.
     * @param targetTable The name of the target (base) table.
     * @param columns     The list of columns for migration.
     */
    private void moveDataToBaseTable(String sourceTable, String targetTable, List<Column> columns) throws SQLException {
        if (columns == null || columns.isEmpty()) {
            return;
        }

        String columnNames = columns.stream().map(Column::getName).collect(Collectors.joining(", "));

        // Auto-commit is off so that all pages of one extent land in a single transaction; the
        // finally block turns it back on even when the migration fails.
        conn.setAutoCommit(false);

        try {
            // The loop bound comes from the first column only; every column of one table carries
            // the same extent because initialize passes one parsed value to all of them, so any
            // column would do.
            int maxExtent = columns.get(0).extent;
            for (int extent = 1; extent <= maxExtent; extent++) {
                final String updateDataSQL = dialect.getDataMigrationSQL(targetTable, sourceTable, columns, extent);

                // The count is read before any update runs; rows added to the extent table
                // afterwards are not covered by the pages built here.
                int rowsToUpdate = getRowCount(sourceTable, extent);
                logger.info(String.format("Updating %d rows for %s[%d](%s)", rowsToUpdate, targetTable, extent, columnNames));
                int offset = 0;
                long startTime = System.currentTimeMillis();
                int[] result;
                try (PreparedStatement statement = conn.prepareStatement(updateDataSQL)) {
                    // One batch entry per page of LIMIT rows, bound to the page's starting offset.
                    // Example: 120,000 rows gives offsets 0, 50,000 and 100,000, so three
                    // statements, the last touching 20,000 rows.
                    while (offset < rowsToUpdate) {
                        statement.setInt(1, offset);
                        statement.addBatch();
                        offset += LIMIT;
                    }

                    result = statement.executeBatch();
                }

                long elapsedTime = System.currentTimeMillis() - startTime;
                // The reported total is the sum of per-statement update counts and can differ from
                // rowsToUpdate when a parent__id has no matching base row.
                int updatedRows = Arrays.stream(result).sum();

                logger.info(String.format("Updated %d rows for %s[%d]. Done in: %dms", updatedRows, targetTable, extent, elapsedTime));

                // Each extent is committed on its own, so a failure at a later extent rolls back
                // only that extent and leaves the earlier ones already written to the base table.
                conn.commit();
            }
        } catch (SQLException e) {
            conn.rollback();
            logger.severe("Failed to migrate data: " + e.getMessage());
            throw e;
        } finally {
            conn.setAutoCommit(true);
        }
    }

    /**
     * Drops the normalized tables from the database after the migration process is completed,
     * so that only the expanded columns remain.
     */
    private void dropExtentTablesStep() {
        for (Map.Entry<String, String> mapEntry : tableMapping.entrySet()) {
            String tableName = mapEntry.getKey();
            try {
                logger.info("Removing table " + tableName);
                String dropTableSQL = "DROP TABLE IF EXISTS " + tableName;
                try (PreparedStatement statement = conn.prepareStatement(dropTableSQL)) {
                    statement.execute();
                }
            } catch (SQLException e) {
                logger.severe("Failed to drop table " + tableName + ": " + e.getMessage());
            }
        }
    }

    /**
     * Retrieves a list of columns from the specified normalized table,
     * excluding non-data columns (e.g., "parent__id" and "list__index").
     * The retrieved columns represent the metadata necessary for mapping normalized tables
     * to the expanded column model.
     *
     * @param tableName The name of the normalized table.
     * @param extent    The extent of the normalized table.
     * @return A list of Column objects representing the table columns.
     */
    private List<Column> getColumns(String tableName, int extent) throws SQLException {
        List<Column> columns = new ArrayList<>();
        // "_" is a wildcard in a metadata name pattern, so "items__2" would also match "items_v2".
        String escape = conn.getMetaData().getSearchStringEscape();
        try (ResultSet rsColumns = conn.getMetaData().getColumns(
                dialect.getCatalogPattern(conn.getCatalog()),
                dialect.getSchemaPattern(conn.getCatalog()),
                tableName.replace("_", escape + "_"), null)) {
            while (rsColumns.next()) {
                String columnName = rsColumns.getString("COLUMN_NAME");
                // These two columns tie an extent row to its parent and its position and hold no
                // data, so they get no expanded column.
                if (columnName.equalsIgnoreCase("parent__id") || columnName.equalsIgnoreCase("list__index")) {
                    continue;
                }

                String typeName = rsColumns.getString("TYPE_NAME");
                String columnSize = rsColumns.getString("COLUMN_SIZE");
                String scale = rsColumns.getString("DECIMAL_DIGITS");
                boolean nullable = rsColumns.getBoolean("NULLABLE");
                String defaultValue = rsColumns.getString("COLUMN_DEF");
                String comment = rsColumns.getString("REMARKS");

                String precision = null;
                // Character types keep their length, e.g. varchar size 40 becomes "40"; decimal
                // and numeric keep size and scale, e.g. 10 and 2 become "10,2". Other types get no
                // precision.
                if (typeName.toLowerCase().contains("char")) {
                    precision = columnSize;
                } else if (typeName.toLowerCase().contains("decimal") || typeName.toLowerCase().contains("numeric")) {
                    precision = columnSize + "," + scale;
                }

                columns.add(new Column(columnName, typeName, precision, nullable, defaultValue, comment, extent));
            }
        }
        return columns;
    }

    /**
     * Adds the column repeated by extent times to the base table. A failure to add
     * a column is logged and does not stop the remaining columns.
     *
     * @param baseTable The name of the base table.
     * @param column    The normalized Column object to be added to the base table.
     */
    private void appendColumnToBaseTable(String baseTable, Column column) {
        for (int extent = 1; extent <= column.extent; extent++) {
            String addColumnSQL = dialect.getAddColumnSQL(baseTable, column, extent);
            try (PreparedStatement statement = conn.prepareStatement(addColumnSQL)) {
                statement.execute();
            } catch (SQLException e) {
                logger.severe("Failed to add column to table " + baseTable + ": " + e.getMessage());
            }
        }
    }

    /**
     * Retrieves the number of rows in the normalized table for the given extent.
     * The method counts the rows matching a specific "list__index" to
     * calculate how many records exist for the given extent.
     *
     * @param tableName The name of the normalized table.
     * @param extent    The extent value of normalized table.
     */
    private int getRowCount(String tableName, int extent) throws SQLException {
        String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE list__index = ?";
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            // list__index is zero-based while extents count from 1, so extent 3 counts rows with
            // list__index 2.
            statement.setInt(1, extent - 1);
            statement.execute();
            ResultSet resultSet = statement.getResultSet();
            // COUNT(*) always returns exactly one row, so the result is read without checking
            // next().
            resultSet.next();
            return resultSet.getInt(1);
        }
    }

    /**
     * Representation of a column in a database table.
     */
    private static class Column {
        private final String name;
        private final String type;
        private final String precision;
        private final boolean nullable;
        private final String defaultValue;
        private final String comment;
        private final int extent;

        public Column(String name, String type, String precision, boolean nullable, String defaultValue, String comment, int extent) {
            this.name = name;
            this.type = type;
            this.precision = precision;
            this.nullable = nullable;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.extent = extent;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "Column{" +
                    "name='" + name + '\'' +
                    ", type='" + type + '\'' +
                    ", precision='" + precision + '\'' +
                    ", nullable=" + nullable +
                    ", defaultValue='" + defaultValue + '\'' +
                    ", comment='" + comment + '\'' +
                    ", extent=" + extent +
                    '}';
        }
    }

    private interface Dialect {
        String getCatalogPattern(String catalogName);

        String getSchemaPattern(String catalogName);

        String getDataMigrationSQL(String baseTableName, String sourceTableName, List<Column> columns, int extent);

        String getAddColumnSQL(String baseTable, Column column, int extent);
    }

    private static class PgDialect implements Dialect {

        @Override
        public String getCatalogPattern(String catalogName) {
            return catalogName;
        }

        @Override
        public String getSchemaPattern(String catalogName) {
            return null;
        }

        @Override
        public String getDataMigrationSQL(String baseTableName, String sourceTableName, List<Column> columns, int extent) {
            StringBuilder result = new StringBuilder();
            result.append("UPDATE ").append(baseTableName).append(" SET ");
            // Each extent is written into its own base column named <column>_<extent>, e.g.
            // value_2 for extent 2, matching the names created by getAddColumnSQL.
            result.append(columns.get(0).name).append("_").append(extent).append(" = ")
                    .append("e.").append(columns.get(0).name);
            for (int ii = 1; ii < columns.size(); ii++) {
                result.append(", ").append(columns.get(ii).name).append("_").append(extent).append(" = ")
                        .append("e.").append(columns.get(ii).name);
            }
            // Paging relies on ORDER BY parent__id giving a stable order; list__index is
            // zero-based, so extent 1 reads rows with list__index 0.
            result.append(" FROM (SELECT * FROM ").append(sourceTableName).append(" WHERE list__index = ")
                    .append(extent - 1)
                    .append(" ORDER BY parent__id OFFSET ? LIMIT ").append(LIMIT)
                    .append(") AS e")
                    .append(" WHERE e.parent__id = ").append(baseTableName).append(".").append(PK);
            return result.toString();
        }

        @Override
        public String getAddColumnSQL(String baseTable, Column column, int extent) {
            // Precision is only added for char and decimal/numeric types; a default that is empty
            // or the literal "null" is left out so the column gets no DEFAULT clause.
            return "ALTER TABLE " + baseTable + " ADD COLUMN " + column.name + "_" + extent + " " + column.type
                    + (column.precision != null ? "(" + column.precision + ") " : " ")
                    + ((column.defaultValue == null || column.defaultValue.isEmpty() || column.defaultValue.equalsIgnoreCase("null")) ? "" : ("DEFAULT " + column.defaultValue));
        }
    }

    private static class MariaDialect implements Dialect {

        @Override
        public String getCatalogPattern(String catalogName) {
            return catalogName;
        }

        @Override
        public String getSchemaPattern(String catalogName) {
            return catalogName;
        }

        @Override
        public String getDataMigrationSQL(String baseTableName, String sourceTableName, List<Column> columns, int extent) {
            StringBuilder result = new StringBuilder();
            result.append("UPDATE ").append(baseTableName).append(" AS t ")
                    .append(" INNER JOIN (SELECT * FROM ").append(sourceTableName)
                    .append(" WHERE list__index = ").append(extent - 1).append(" ORDER BY parent__id")
                    .append(" LIMIT ?, ").append(LIMIT)
                    .append(") AS e")
                    .append(" ON e.parent__id = t.").append(PK)
                    .append(" SET t.").append(columns.get(0).name).append("_").append(extent).append(" = ")
                    .append("e.").append(columns.get(0).name);
            for (int ii = 1; ii < columns.size(); ii++) {
                result.append(", t.").append(columns.get(ii).name).append("_").append(extent).append(" = ")
                        .append("e.").append(columns.get(ii).name);
            }
            return result.toString();
        }

        @Override
        public String getAddColumnSQL(String baseTable, Column column, int extent) {
            return "ALTER TABLE " + baseTable + " ADD COLUMN " + column.name + "_" + extent + " " + column.type
                    + (column.precision != null ? "(" + column.precision + ") " : " ")
                    + ((column.defaultValue == null || column.defaultValue.isEmpty() || column.defaultValue.equalsIgnoreCase("null")) ? "" : ("DEFAULT " + column.defaultValue));
        }
    }
}
