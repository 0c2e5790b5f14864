/*
 * Stores one client setting, whether the party HUD is visible, in a properties file in the Fabric
 * config directory. The file is read lazily on first access, and each toggle rewrites the whole
 * file. Read or write failures are only logged, and the in-memory value keeps working.
 */
package com.tordetro.bondcraft;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class BondClientConfig {
    private static final String FILE_NAME = "bondcraft-client.properties";
    private static final String PARTY_HUD_VISIBLE_KEY = "partyHudVisible";

    /**
     * Set before reading is attempted, so a failed or missing read is never retried and later
     * calls keep the default.
     */
    private static boolean loaded;
    private static boolean partyHudVisible = true;

    private BondClientConfig() {
    }

    public static boolean isPartyHudVisible() {
        ensureLoaded();
        return partyHudVisible;
    }

    public static boolean togglePartyHudVisible() {
        ensureLoaded();
        partyHudVisible = !partyHudVisible;
        save();
        return partyHudVisible;
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }

        loaded = true;
        Path path = configPath();
        if (!Files.exists(path)) {
            // With no file yet, the current default is written out and reading is skipped.
            save();
            return;
        }

        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(path)) {
            properties.load(reader);
            // A missing key counts as true, and any value other than "true" (ignoring case) reads
            // as false.
            partyHudVisible = Boolean.parseBoolean(properties.getProperty(PARTY_HUD_VISIBLE_KEY, "true"));
        } catch (IOException exception) {
            BondCraft.LOGGER.warn("Could not read BondCraft client config at {}. Using defaults.", path, exception);
            partyHudVisible = true;
        }
    }

    private static void save() {
        Path path = configPath();
        Properties properties = new Properties();
        properties.setProperty(PARTY_HUD_VISIBLE_KEY, Boolean.toString(partyHudVisible));

        try {
            // Parent directories are created first so the writer can open the file in a fresh
            // config directory.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                properties.store(writer, "BondCraft client settings");
            }
        } catch (IOException exception) {
            BondCraft.LOGGER.warn("Could not write BondCraft client config at {}.", path, exception);
        }
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
