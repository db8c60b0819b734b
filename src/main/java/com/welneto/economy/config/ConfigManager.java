/*
 * Creates the config directory and seeds six JSON files with empty objects, then reads mob rewards
 * and settings from them through Gson. init must run first, since it sets configDir, which every
 * load resolves against. Each load returns a fresh empty map rather than failing when its file is
 * missing, empty or unreadable.
 */
package com.welneto.economy.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    private Path configDir;

    public void init(Path configDir) {
        this.configDir = configDir;
        // A failure creating the directory or any file is only printed, and it skips every file
        // after the one that failed.
        try {
            if (!Files.exists(configDir)) {
                Files.createDirectories(configDir);
            }
            
            createDefaultFile("mob_rewards.json", "{}");
            createDefaultFile("challenges_pool.json", "{}");
            createDefaultFile("milestones.json", "{}");
            createDefaultFile("shop_items.json", "{}");
            createDefaultFile("ranks.json", "{}");
            createDefaultFile("settings.json", "{}");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createDefaultFile(String fileName, String defaultContent) throws IOException {
        Path file = configDir.resolve(fileName);
        // Existing files are never overwritten, so edits survive restarts; only missing files get
        // the {} default.
        if (!Files.exists(file)) {
            Files.writeString(file, defaultContent);
        }
    }

    /**
     * Returns an empty map when the file is absent, empty, unreadable or not valid JSON. Each key
     * maps to an int array parsed from JSON.
     */
    public Map<String, int[]> loadMobRewards() {
        Path file = configDir.resolve("mob_rewards.json");
        if (!Files.exists(file)) return new HashMap<>();
        try (Reader reader = Files.newBufferedReader(file)) {
            Map<String, int[]> rewards = GSON.fromJson(reader, new TypeToken<Map<String, int[]>>(){}.getType());
            // An empty file reads as null.
            return rewards != null ? rewards : new HashMap<>();
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    public Map<String, Object> loadSettings() {
        Path file = configDir.resolve("settings.json");
        if (!Files.exists(file)) return new HashMap<>();
        try (Reader reader = Files.newBufferedReader(file)) {
            // With Object as the value type, Gson turns JSON numbers into Double, objects into
            // maps and arrays into lists, so callers must cast accordingly. An empty file yields
            // null here too.
            Map<String, Object> settings = GSON.fromJson(reader, new TypeToken<Map<String, Object>>(){}.getType());
            return settings != null ? settings : new HashMap<>();
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    public void reload() {
    }
}
