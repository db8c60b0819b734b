/*
 * Runs delayed and repeating tasks during server ticks, with time counted in ticks. runLater and
 * runRepeating add a task with an increasing id and an absolute due tick to a shared list. Each
 * post-tick event advances the counter and runs every due task, then reschedules repeating ones
 * and removes the rest. cancel only marks a task, and the tick handler removes it on its next
 * pass.
 */
package com.welneto.economy.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pluveconomy", bus = EventBusSubscriber.Bus.GAME)
public class SchedulerUtil {

    /**
     * Counts post ticks since the class was loaded; due ticks are absolute values on this count.
     */
    private static long currentTick = 0;
    private static int nextTaskId = 0;
    private static final List<ScheduledTask> tasks = new LinkedList<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Incrementing first means a task added at count T with delay 5 is due at T + 5 and runs
        // on that tick, while delay 0 first runs at T + 1.
        currentTick++;

        // A copy is walked, so a task may schedule or cancel tasks while it runs; the ones it adds
        // are first looked at on the next tick.
        for (ScheduledTask task : new ArrayList<>(tasks)) {
            if (task.cancelled) {
                tasks.remove(task);
                continue;
            }

            if (currentTick >= task.nextExecutionTick) {
                try {
                    // An exception is printed and the task is still rescheduled or removed, so one
                    // failure doesn't stop a repeating task.
                    task.runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A period of zero or less makes the task one-shot; otherwise the next run is
                // counted from the tick on which it actually ran.
                if (task.periodTicks > 0) {
                    task.nextExecutionTick = currentTick + task.periodTicks;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    public static int runLater(Runnable runnable, int delayTicks) {
        ScheduledTask task = new ScheduledTask(nextTaskId++, runnable, currentTick + delayTicks, 0);
        tasks.add(task);
        return task.taskId;
    }

    public static int runRepeating(Runnable runnable, int delayTicks, int periodTicks) {
        ScheduledTask task = new ScheduledTask(nextTaskId++, runnable, currentTick + delayTicks, periodTicks);
        tasks.add(task);
        return task.taskId;
    }

    /**
     * Flags only the first task with the id; an unknown id, or one whose task has already
     * finished, is ignored.
     */
    public static void cancel(int taskId) {
        for (ScheduledTask task : tasks) {
            if (task.taskId == taskId) {
                task.cancelled = true;
                break;
            }
        }
    }

    /**
     * Mutable entry; nextExecutionTick moves forward after each periodic run.
     */
    private static class ScheduledTask {
        int taskId;
        Runnable runnable;
        long nextExecutionTick;
        int periodTicks;
        boolean cancelled = false;

        ScheduledTask(int taskId, Runnable runnable, long nextExecutionTick, int periodTicks) {
            this.taskId = taskId;
            this.runnable = runnable;
            this.nextExecutionTick = nextExecutionTick;
            this.periodTicks = periodTicks;
        }
    }
}
