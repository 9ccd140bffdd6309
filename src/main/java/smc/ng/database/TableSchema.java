/*
 * Describes one table for DatabaseHelper: addColumn records columns in call order, and toCreateSql
 * turns them into a CREATE TABLE IF NOT EXISTS statement whose first column is always _id.
 */
package smc.ng.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One table of a DatabaseSchema: its name and its columns in order, with their SQL types.
 */
public class TableSchema {
    private final String tableName;
    private final Map<String, String> columns = new LinkedHashMap<>();

    public TableSchema(String tableName) {
        this.tableName = tableName;
    }

    public void addColumn(String name, String sqlType) {
        // Adding the same name again replaces its type but keeps its first position, since
        // LinkedHashMap keeps insertion order.
        columns.put(name, sqlType);
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, String> getColumns() {
        return columns;
    }

    public String toCreateSql() {
        // Example: table t with one column name of type text gives CREATE TABLE IF NOT EXISTS t
        // (_id integer primary key autoincrement, name text).
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (_id integer primary key autoincrement");
        for (Map.Entry<String, String> e : columns.entrySet()) {
            sb.append(", ").append(e.getKey()).append(' ').append(e.getValue());
        }
        return sb.append(')').toString();
    }
}
