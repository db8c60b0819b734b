// Stand-in for Minecraft's GameProfileCache (not the real game): every profile that ever joined, by name.
package net.minecraft.server.players;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();

    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(), profile);
    }

    /** Names are matched without regard to case. */
    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase()));
    }
}
