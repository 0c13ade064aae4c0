// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Tasks run on server ticks, 20 a second, which the server advances. */
public class BukkitScheduler {

    public static final class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextTick;
        private boolean cancelled;

        private Task(Plugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    private final Server server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        schedule(plugin, task, delay, 0);
    }

    /** A period of 0 runs the task once. */
    public Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        // A period of 0 runs once here; Bukkit treats a timer period of 0 as every tick.
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> t.cancelled |= t.plugin == plugin);
    }

    public void tick() {
        currentTick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.nextTick > currentTick) continue;
            if (t.period > 0) t.nextTick += t.period;
            else t.cancelled = true;
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                server.getLogger().log(Level.WARNING, "Task of " + t.plugin.getName() + " threw an exception", e);
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
