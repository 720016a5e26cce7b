// Stand-in for SimplixStorage's de.leonhard.storage.Yaml: a YAML file of flat keys, read anew on each call.
package de.leonhard.storage;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;

public class Yaml {
    private final File file;

    public Yaml(String name, String path) {
        file = new File(path, name + ".yml");
        if (!file.exists()) {
            write(new LinkedHashMap<>());
        }
    }

    public void setDefault(String key, Object value) {
        Map<String, Object> data = read();
        if (!data.containsKey(key)) {
            data.put(key, value);
            write(data);
        }
    }

    /**
     * Each key is looked up as one top-level entry, so a dotted key is not split into nested
     * sections as SimplixStorage does.
     */
    public String getString(String key) {
        Object value = read().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        Object value = read().get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public int getInt(String key) {
        Object value = read().get(key);
        return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
    }

    private Map<String, Object> read() {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Object> data = new org.yaml.snakeyaml.Yaml().load(reader);
            return data == null ? new LinkedHashMap<>() : data;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private void write(Map<String, Object> data) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new org.yaml.snakeyaml.Yaml(options).dump(data, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
