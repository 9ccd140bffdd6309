/*
 * Contract describing one database: its name, version and table definitions.
 */
package smc.ng.database;

import java.util.List;

interface DatabaseSchema {
    String getDatabaseName();
    int getDatabaseVersion();

    List<TableSchema> getTables();
}
