/*
 * Holds the five relation permissions of every loaded player in memory, with one HashMap per
 * relation keyed by UUID. PlayerDataHandler fills it from the database or config defaults, reads
 * it back to save, and empties a player through clearPlayer; RelationPrefsHandler reads it to draw
 * the menu. The constructor publishes the object through the static getInstance, which other
 * handlers copy when they are built, so this object has to be created before them.
 */
package me.garleren.relationtpa.handle;

import java.util.HashMap;
import java.util.UUID;

public class PlayerRelationCache {
    // Global getInstance variable for class
    public static PlayerRelationCache getInstance;
    // Create new HashMaps
    private HashMap<UUID, Boolean> allowsMembers = new HashMap<>();
    private HashMap<UUID, Boolean> allowsAllies = new HashMap<>();
    private HashMap<UUID, Boolean> allowsTruces = new HashMap<>();
    private HashMap<UUID, Boolean> allowsEnemies = new HashMap<>();
    private HashMap<UUID, Boolean> allowsNeutrals = new HashMap<>();

    public PlayerRelationCache() {
        // Register getInstance variable
        getInstance = this;
    }

    // Get/set for the different types of relations
    public boolean getAllowsMembers(UUID uuid) {
        // Each getter unboxes the map value, so a UUID that was never set in that map yields null
        // and throws NullPointerException; callers need cacheData to have run first.
        return allowsMembers.get(uuid);
    }
    public boolean getAllowsAllies(UUID uuid) {
        return allowsAllies.get(uuid);
    }
    public boolean getAllowsTruces(UUID uuid) {
        return allowsTruces.get(uuid);
    }
    public boolean getAllowsEnemies(UUID uuid) {
        return allowsEnemies.get(uuid);
    }
    public boolean getAllowsNeutrals(UUID uuid) {
        return allowsNeutrals.get(uuid);
    }
    public void setAllowsMembers(UUID uuid, boolean value) {
        // The remove before put leaves exactly one entry for the UUID, the same result a plain put
        // gives.
        if (allowsMembers.containsKey(uuid)) {
            allowsMembers.remove(uuid);
        }
        allowsMembers.put(uuid, value);
    }
    public void setAllowsAllies(UUID uuid, boolean value) {
        if (allowsAllies.containsKey(uuid)) {
            allowsAllies.remove(uuid);
        }
        allowsAllies.put(uuid, value);
    }
    public void setAllowsTruces(UUID uuid, boolean value) {
        if (allowsTruces.containsKey(uuid)) {
            allowsTruces.remove(uuid);
        }
        allowsTruces.put(uuid, value);
    }
    public void setAllowsEnemies(UUID uuid, boolean value) {
        if (allowsEnemies.containsKey(uuid)) {
            allowsEnemies.remove(uuid);
        }
        allowsEnemies.put(uuid, value);
    }
    public void setAllowsNeutrals(UUID uuid, boolean value) {
        if (allowsNeutrals.containsKey(uuid)) {
            allowsNeutrals.remove(uuid);
        }
        allowsNeutrals.put(uuid, value);
    }
    // Clear a player from whole cache
    void clearPlayer(UUID uuid) {
        // Package-private, so it is reached only from the handle package through
        // PlayerDataHandler.clearCachedData; absent keys are skipped.
        if (allowsMembers.containsKey(uuid)) { allowsMembers.remove(uuid); }
        if (allowsAllies.containsKey(uuid)) { allowsAllies.remove(uuid); }
        if (allowsTruces.containsKey(uuid)) { allowsTruces.remove(uuid); }
        if (allowsEnemies.containsKey(uuid)) { allowsEnemies.remove(uuid); }
        if (allowsNeutrals.containsKey(uuid)) { allowsNeutrals.remove(uuid); }
    }
}
