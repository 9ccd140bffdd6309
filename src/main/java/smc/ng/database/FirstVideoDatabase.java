/*
 * Describes the app's local database (its file name, version and six tables, each with named,
 * typed columns) and hands out one shared instance that owns a DatabaseHelper. The private
 * constructor gives the helper this object, so the helper is paired with this schema. Callers go
 * through the static getInstance, which builds the instance on first use and rebuilds it when its
 * helper is missing or reports itself invalid, then use getHelper for the helper.
 */
package smc.ng.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import smc.ng.AppContext;

public class FirstVideoDatabase implements DatabaseSchema {
    private final String databaseName = "firstVideo.db";
    private final int databaseVersion = 2;

    /**
     * Shared across callers and only replaced inside the synchronized getInstance.
     */
    private static FirstVideoDatabase instance = null;
    private DatabaseHelper helper = null;

    private FirstVideoDatabase(Context context) {
        // Uses the application context, so the long-lived instance keeps no reference to the
        // caller's own context.
        helper = new DatabaseHelper(context.getApplicationContext(), this);
    }

    @Override
    public String getDatabaseName() {
        return this.databaseName;
    }

    @Override
    public int getDatabaseVersion() {
        return this.databaseVersion;
    }

    @Override
    public List<TableSchema> getTables() {
        // Builds a new list and new TableSchema objects on every call, so each caller gets its own
        // copy of the definitions.
        List<TableSchema> tables =  new ArrayList<>();

        //账户
        TableSchema account = new TableSchema("account");
        account.addColumn("userId", "integer");
        account.addColumn("loginType", "text");
        account.addColumn("loginStatus", "integer");
        account.addColumn("json_set",  "text");
        account.addColumn("message_json_set",  "text");
        tables.add(account);

        //自定义红段标签
        TableSchema homeTabs = new TableSchema("home_tabs");
        homeTabs.addColumn("type", "text");
        homeTabs.addColumn("tabs", "text");
        tables.add(homeTabs);

        //收藏
        TableSchema favorite = new TableSchema( "favorite" );
        favorite.addColumn( "favoriteId",  "integer" );
        favorite.addColumn( "status",  "integer" );
        favorite.addColumn( "sectionId",  "integer" );
        favorite.addColumn( "contentId",  "integer" );
        favorite.addColumn( "contentType",  "integer" );
        favorite.addColumn( "createTime",  "long" );
        favorite.addColumn( "json_set",  "text" );
        tables.add( favorite );

        //预约
        TableSchema reserve = new TableSchema("reserve");
        reserve.addColumn("reserveId", "integer");
        reserve.addColumn("status", "integer");
        reserve.addColumn("sectionId", "integer");
        reserve.addColumn("reserveTime", "text");
        reserve.addColumn("channelId", "integer");
        reserve.addColumn("json_set",  "text");
        tables.add(reserve);

        //赞
        TableSchema praise = new TableSchema("praise");
        praise.addColumn("userId", "integer");
        praise.addColumn("contentId", "integer");
        praise.addColumn("contentType", "integer");
        praise.addColumn("praiseTime", "long");
        tables.add(praise);

        //播放记录
        TableSchema playRecord = new TableSchema("play_record");
        playRecord.addColumn("userId", "integer");
        playRecord.addColumn("contentId", "integer");
        playRecord.addColumn("contentType", "integer");
        playRecord.addColumn("validTime", "long");
        playRecord.addColumn("json_set", "text");
        tables.add(playRecord);
        return tables;
    }

    // Recreates the instance when there is none or its helper is no longer usable
    public synchronized static FirstVideoDatabase getInstance() {
        // The checks run left to right and stop at the first true one, so instance.helper is read
        // only when instance is not null.
        if(null == instance || null == (instance.helper) || instance.helper.isInvalid()) {
            // AppContext supplies the context here, so this method takes no arguments.
            instance = new FirstVideoDatabase(AppContext.getContext());
        }
        return instance;
    }

    /**
     * Locks on this object, not on the class lock that getInstance holds.
     */
    public synchronized DatabaseHelper getHelper() {
        return helper;
    }
}
