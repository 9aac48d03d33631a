// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the main thread once their tick comes; the server ticks 20 times a second. */
public class BukkitScheduler {
    private record Task(long dueTick, Runnable runnable) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(currentTick + delay, task));
    }

    /** Advances the given number of ticks, running each task in the tick it is due. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.dueTick() <= currentTick) {
                    tasks.remove(task);
                    task.runnable().run();
                }
            }
        }
    }
}
