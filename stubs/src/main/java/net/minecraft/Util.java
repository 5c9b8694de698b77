package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

import com.mojang.logging.LogUtils;

/** Stand-in for net.minecraft.Util: only what quabetia calls. */
public class Util {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });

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

        /** Opens the file or folder with the system's viewer; failures are logged. */
        public void openFile(File file) {
            String[] command = switch (this) {
                case WINDOWS -> new String[] {"rundll32", "url.dll,FileProtocolHandler", file.getAbsolutePath()};
                case OSX -> new String[] {"open", file.getAbsolutePath()};
                default -> new String[] {"xdg-open", file.getAbsolutePath()};
            };
            try {
                new ProcessBuilder(command).inheritIO().start();
            } catch (IOException e) {
                LOGGER.error("Couldn't open location '{}'", file, e);
            }
        }

        public void m_137644_(File file) {
            openFile(file);
        }
    }
}
