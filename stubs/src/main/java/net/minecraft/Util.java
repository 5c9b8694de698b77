package net.minecraft;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for net.minecraft.Util: only what quabetia calls. */
public class Util {
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * Unlike Minecraft's pool, which is sized by the processor count, this one starts a new daemon
     * thread whenever none is idle and counts the tasks not yet finished.
     */
    private static final ExecutorService BACKGROUND = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<>(), task -> {
        Thread thread = new Thread(task, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    }) {
        @Override
        public void execute(Runnable task) {
            PENDING.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            PENDING.decrementAndGet();
        }
    };

    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long m_137550_() {
        return getMillis();
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    /** Waits for the background work started so far: the console's frames stand for the time between frames. */
    public static void awaitBackground() {
        while (PENDING.get() > 0) Thread.onSpinWait();
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        if (name.contains("solaris") || name.contains("sunos")) {
            return OS.SOLARIS;
        }
        return name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public static OS m_137581_() {
        return getPlatform();
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** The host opens the file or folder with the system's viewer: the stand-in prints its path. */
        public void openFile(File file) {
            System.out.println("[host] open " + file.getAbsolutePath());
        }

        public void m_137644_(File file) {
            openFile(file);
        }
    }
}
