package app.core.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's background threads: one-off tasks and tasks repeated every so many seconds.
 */
public class TaskExecutor {
    private static TaskExecutor instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs task on a thread of the given priority (Thread.MIN_PRIORITY to MAX_PRIORITY).
     */
    public void execute(final Runnable task, final int priority) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                int old = thread.getPriority();
                thread.setPriority(priority);
                try {
                    task.run();
                } finally {
                    thread.setPriority(old);
                }
            }
        });
    }

    /**
     * Runs task after delaySeconds and then every periodSeconds, until the returned future is
     * cancelled.
     */
    public ScheduledFuture<?> schedule(Runnable task, long delaySeconds, long periodSeconds) {
        return scheduler.scheduleAtFixedRate(task, delaySeconds, periodSeconds, TimeUnit.SECONDS);
    }
}
