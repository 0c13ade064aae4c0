// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {

    private static final Map<NamespacedKey, Enchantment> REGISTRY = new LinkedHashMap<>();

    static {
        // Only these twelve are registered, so getByKey gives null for other vanilla enchantments
        // that Bukkit knows.
        for (String key : new String[] {"sharpness", "smite", "efficiency", "unbreaking", "fortune", "looting",
                "protection", "power", "mending", "silk_touch", "fire_aspect", "knockback"}) {
            NamespacedKey k = NamespacedKey.minecraft(key);
            REGISTRY.put(k, new Enchantment(k));
        }
    }

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return REGISTRY.get(key);
    }
}
