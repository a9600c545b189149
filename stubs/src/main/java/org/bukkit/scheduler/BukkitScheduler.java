/*
 * Stand-in for org.bukkit.scheduler.BukkitScheduler: delayed tasks run when the server has ticked their delay; async
 * tasks run on their own thread, which a caller can wait for.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private record Task(long due, Runnable task) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();
	private long currentTick;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(currentTick + delay, task));
		return ++lastId;
	}

	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		Thread thread = new Thread(task);
		threads.add(thread);
		thread.start();
		return new BukkitTask() {
		};
	}

	/**
	 * Advances the server by the given ticks, running each delayed task that falls due.
	 */
	public void tick(long ticks) {
		for (long i = 0; i < ticks; i++) {
			currentTick++;
			List<Task> due = tasks.stream().filter(task -> task.due() <= currentTick).toList();
			tasks.removeAll(due);
			due.forEach(task -> task.task().run());
		}
	}

	/**
	 * Waits until every async task started so far has ended.
	 */
	public void awaitAsync() throws InterruptedException {
		for (Thread thread : new ArrayList<>(threads))
			thread.join();
	}
}
