// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.event;

/** The cancelled flag is used only by events that implement Cancellable. */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
