/*
 * Stores each player's five relation permissions (member, ally, truce, enemy, neutral) in a SQLite
 * table inside a datastore folder under the plugin data folder, and loads them into the shared
 * PlayerRelationCache. The constructor opens the connection, creates the table, then publishes
 * itself through the static getInstance. For a first-time player, addNewPlayerData stages config
 * defaults in newPlayersCached, inserts a row and calls cacheData, which uses the staged list
 * instead of querying. allowsRelation and saveCached only read the cache, so cacheData must have
 * run for a UUID before either is used.
 */
package me.garleren.relationtpa.handle;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.garleren.relationtpa.FaRelation;
import me.garleren.relationtpa.RelationTPA;

public class PlayerDataHandler {
    public static PlayerDataHandler getInstance;
    // Some higher end class stuff
    private final RelationTPA main = RelationTPA.getInstance;
    /**
     * These field initializers copy other handlers' static instances when this object is built, so
     * RelationTPA, StorageHandler and PlayerRelationCache must already be constructed or these
     * fields stay null.
     */
    private final StorageHandler storage = StorageHandler.getInstance;
    private final PlayerRelationCache cache = PlayerRelationCache.getInstance;
    // Create new cache for storing new players
    private HashMap<UUID, List<Boolean>> newPlayersCached = new HashMap<>();
    // Some SQLite stuff
    private String urlString = String.format("jdbc:sqlite:%s/datastore/DB.db", main.getDataFolder());
    /**
     * One connection is shared by every query in this class; openConnection sets it and commit
     * closes it, so no query can run on it after commit.
     */
    private Connection connection;

    public PlayerDataHandler() {
        // Open the connection and create the table
        openConnection();
        // The table is created only after openConnection, because createDataTable prepares its
        // statement on the connection.
        createDataTable();
        // Register the class to the global variable getInstance
        getInstance = this;
    }

    // Close the database connection
    public void commit() {
        try {
            // This closes the connection rather than issuing a commit; with the JDBC default
            // auto-commit each statement was already written when it executed.
            connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Add new player data to the database and cache
    public void addNewPlayerData(UUID uuid) {
        // What do first time players allow?
        Boolean allowsMembers = storage.getConfigEntryBool("default_allow_member");
        Boolean allowsAllies = storage.getConfigEntryBool("default_allow_ally");
        Boolean allowsTruces = storage.getConfigEntryBool("default_allow_truce");
        Boolean allowsEnemies = storage.getConfigEntryBool("default_allow_enemy");
        Boolean allowsNeutrals = storage.getConfigEntryBool("default_allow_neutral");
        // Create a new list for the values
        List<Boolean> list = new ArrayList<>();
        // The insertion order fixes the list indexes that cacheData reads: 0 member, 1 ally, 2
        // truce, 3 enemy, 4 neutral.
        list.add(allowsMembers);
        list.add(allowsAllies);
        list.add(allowsTruces);
        list.add(allowsEnemies);
        list.add(allowsNeutrals);
        // Cache the new player data
        newPlayersCached.put(uuid, list);
        // Try to insert it
        try {
            // The UUID is quoted as text and each Boolean is written as the literal true or false,
            // matching the column order in the INSERT.
            try (PreparedStatement preparedStatement = preparedStatement(String.format("INSERT INTO playerdata (uuid, member, ally, truce, enemy, neutral) VALUES ('%s', %s, %s, %s, %s, %s);", uuid.toString(), allowsMembers.toString(), allowsAllies.toString(), allowsTruces.toString(), allowsEnemies.toString(), allowsNeutrals.toString()))) {
                preparedStatement.execute();
            }
            // Cache it in memory
            cacheData(uuid);
        } catch (SQLException exc) { exc.printStackTrace(); }
    }

    public boolean playerDataExists(UUID uuid) {
        // Check if the player data exists
        try (PreparedStatement preparedStatement = preparedStatement(String.format("SELECT COUNT(uuid) FROM playerdata WHERE uuid = '%s';", uuid.toString()));
             ResultSet set = preparedStatement.executeQuery()) {
            // COUNT always yields exactly one row, so next() is called without a check; the UNIQUE
            // uuid column keeps the count at 0 or 1.
            set.next();
            if (set.getInt(1) == 0) { return false; }
            else { return true; }
        } catch (SQLException exc) { exc.printStackTrace(); }
        // Reached only after a SQLException, so a database error reads as "no data".
        return false;
    }

    // Cache the player's data
    public void cacheData(UUID uuid) {
        // A staged new player is copied into the cache and then removed, so only the first
        // cacheData call after addNewPlayerData skips the database.
        if (newPlayersCached.containsKey(uuid)) {
            List<Boolean> allowedList = newPlayersCached.get(uuid);
            cache.setAllowsMembers(uuid, allowedList.get(0));
            cache.setAllowsAllies(uuid, allowedList.get(1));
            cache.setAllowsTruces(uuid, allowedList.get(2));
            cache.setAllowsEnemies(uuid, allowedList.get(3));
            cache.setAllowsNeutrals(uuid, allowedList.get(4));
            newPlayersCached.remove(uuid);
            return;
        }
        String preparedStatementString = "SELECT member, ally, truce, enemy, neutral FROM playerdata WHERE uuid = '%s';";
        // The template has a single %s, so replace fills it the same way String.format would.
        String pString = preparedStatementString.replace("%s", uuid.toString());
        try (PreparedStatement preparedStatement = preparedStatement(pString);
             ResultSet set = preparedStatement.executeQuery()) {
            // When there is no row, the cache is left unchanged for this UUID and its getters
            // still have nothing to return.
            if (set.next()) {
                cache.setAllowsMembers(uuid, set.getBoolean("member"));
                cache.setAllowsAllies(uuid, set.getBoolean("ally"));
                cache.setAllowsTruces(uuid, set.getBoolean("truce"));
                cache.setAllowsEnemies(uuid, set.getBoolean("enemy"));
                cache.setAllowsNeutrals(uuid, set.getBoolean("neutral"));
            } // User has no data in the database
        } catch (SQLException exc) { exc.printStackTrace(); }
    }

    // Save cached data to database
    public void saveCached(UUID uuid) {
        // The last placeholder is the UUID; the first five take the cached booleans in member,
        // ally, truce, enemy, neutral order.
        String str = "UPDATE playerdata SET member=%s, ally=%s, truce=%s, enemy=%s, neutral=%s WHERE uuid = '%s';";
        String statement = String.format(str, cache.getAllowsMembers(uuid), cache.getAllowsAllies(uuid), cache.getAllowsTruces(uuid), cache.getAllowsEnemies(uuid), cache.getAllowsNeutrals(uuid), uuid.toString());
        // Prints the full UPDATE to the console before it runs.
        System.out.println(statement);
        try (PreparedStatement preparedStatement = preparedStatement(statement)) {
            preparedStatement.execute();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }

    // Clear cached player data from hashmap
    public void clearCachedData(UUID uuid) {
        // After this, saveCached and allowsRelation have no values to read for the UUID, so saving
        // has to happen before clearing.
        cache.clearPlayer(uuid);
    }

    // Check if the player allows a certain relationship
    public boolean allowsRelation(UUID uuid, FaRelation relation) {
        // Any relation other than these five returns false.
        if (relation.equals(FaRelation.MEMBER)) {
            return cache.getAllowsMembers(uuid);
        } else if (relation.equals(FaRelation.ALLY)) {
            return cache.getAllowsAllies(uuid);
        } else if (relation.equals(FaRelation.TRUCE)) {
            return cache.getAllowsTruces(uuid);
        } else if (relation.equals(FaRelation.ENEMY)) {
            return cache.getAllowsEnemies(uuid);
        } else if (relation.equals(FaRelation.NEUTRAL)) {
            return cache.getAllowsNeutrals(uuid);
        } else { return false; }
    }

    // SQLite
    private void openConnection() {
        try {
            // mkdir creates only the last directory level, so the plugin data folder itself must
            // already exist for the database file to be created.
            File dir = new File(main.getDataFolder() + "/datastore");
            if (!dir.exists()) { dir.mkdir(); }
            // A second call leaves the existing connection in place.
            if (connection != null) { return; }
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection(urlString);
            System.out.println("Successfully connected");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    /**
     * On any failure this prints the error and returns null rather than throwing.
     */
    private PreparedStatement preparedStatement(String query) {
        PreparedStatement ps = null;
        try {
            Class.forName("org.sqlite.JDBC");
            ps = connection.prepareStatement(query);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return ps;
    }
    private void createDataTable() {
        try {
            // IF NOT EXISTS lets this run on every startup; id is the integer primary key, and
            // uuid is unique, which keeps at most one row per player.
            PreparedStatement preparedStatement = preparedStatement("CREATE TABLE IF NOT EXISTS playerdata(id integer PRIMARY KEY,uuid VARCHAR UNIQUE, member BOOLEAN, ally BOOLEAN, truce BOOLEAN, enemy BOOLEAN, neutral BOOLEAN);");
            preparedStatement.execute();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
    }
}
