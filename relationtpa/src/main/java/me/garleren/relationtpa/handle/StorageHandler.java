package me.garleren.relationtpa.handle;

import de.leonhard.storage.Yaml;

import me.garleren.relationtpa.RelationTPA;

/**
 * Wraps the conf and messages YAML files in the plugin data folder. RelationTPA.getInstance must
 * be set before construction.
 */
public class StorageHandler {
    // The main plugin instance
    private final RelationTPA main = RelationTPA.getInstance;
    // Create the getInstance variable
    public static StorageHandler getInstance;

    public StorageHandler() {
        // Register the class to the global variable getInstance
        getInstance = this;
    }

    // Create a new entry in the yml
    public void newConfigEntry(String path, Object def) {
        // A new Yaml object is created per call, so each read reflects the file as it is at that
        // moment.
        Yaml config = new Yaml("conf", main.getDataFolder() + "");
        // setDefault leaves a value already present in the file unchanged.
        config.setDefault(path, def);
    }

    // Grab an entry in the yml
    public String getConfigEntry(String path) {
        // Create the instance for the yml
        Yaml config = new Yaml("conf", main.getDataFolder() + "");
        // Grab the entry
        return config.getString(path);
    }
    public boolean getConfigEntryBool(String path) {
        // Create the instance for the yml
        Yaml config = new Yaml("conf", main.getDataFolder() + "");
        // Grab the entry
        return config.getBoolean(path);
    }
    /**
     * Reads the entry with getInt and returns it boxed.
     */
    public Integer getConfigEntryInt(String path) {
        // Create the instance for the yml
        Yaml config = new Yaml("conf", main.getDataFolder() + "");
        // Grab the entry
        return config.getInt(path);
    }

    // Create a message in the language file
    public void newMessagesEntry(String path, Object def) {
        // Create a new file instance of language file
        Yaml messages = new Yaml("messages", main.getDataFolder() + "");
        // Same as newConfigEntry, for the messages file.
        messages.setDefault(path, def);
    }

    // Grab an entry in the yml
    public String getMessagesEntry(String path) {
        // Create the instance for the yml
        Yaml messages = new Yaml("messages", main.getDataFolder() + "");
        // Grab the entry
        return messages.getString(path);
    }
}
