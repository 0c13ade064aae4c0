// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only six rules exist, so getByName knows only their names; Bukkit's GameRule defines every
 * vanilla rule.
 */
public final class GameRule<T> {

    private static final Map<String, GameRule<?>> BY_NAME = new LinkedHashMap<>();

    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning");
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle");
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("randomTickSpeed");
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>("doWeatherCycle");
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory");
    public static final GameRule<Boolean> DO_FIRE_TICK = new GameRule<>("doFireTick");

    private final String name;

    private GameRule(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() {
        return name;
    }

    public static GameRule<?> getByName(String name) {
        return BY_NAME.get(name);
    }
}
