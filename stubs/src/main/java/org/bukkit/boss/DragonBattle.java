// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.boss;

public class DragonBattle {

    public enum RespawnPhase {
        NONE
    }

    private final BossBar bossBar = new BossBar();
    private RespawnPhase respawnPhase = RespawnPhase.NONE;

    public boolean setRespawnPhase(RespawnPhase phase) {
        this.respawnPhase = phase;
        return true;
    }

    public BossBar getBossBar() {
        return bossBar;
    }
}
