/*
 * Writes log entries to a file under the cache directory without blocking callers. The constructor
 * queues the opening of the file. Each logging call that passes the level check formats its line
 * on the calling thread and queues the write on the same executor. Entries are dropped while the
 * file is not open, and a failure to open it is reported through LoggerHolder. The executor is
 * created lazily on first use.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class AppFileLogger implements Logger4 {
    /**
     * Zero or below turns file logging off. Otherwise the level is the most detailed kind kept: 3
     * or less keeps debug, 4 keeps info and up, 5 warn and up, 6 errors only, and above 6 nothing
     * is kept. For example, level 4 drops debug but writes info, warn and error.
     */
    public final int logLevel;
    public final Lazy executor;
    /**
     * Null until initLogFile succeeds on the executor; writeToFile checks it on every write and
     * skips the entry while it is null.
     */
    public LogFileWriter logFile;

    public AppFileLogger(int logLevel) {
        this.logLevel = logLevel;
        this.executor = LazyKt.lazy(SingleThreadExecutorFactory.INSTANCE);
        // With level zero or below no file is opened, and since no logging method then queues
        // anything, the executor is never created.
        if (logLevel > 0) {
            AppFileLogger appLogger = this;
            getExecutor().submit(() -> {
                initLogFile(appLogger);
            });
        }
    }

    // Opens the log file inside the cache directory.
    public static final void initLogFile(AppFileLogger appLogger) {
        Object result;
        try {
            Result2.Companion companion = Result2.Companion;
            File parent = AppContext2.get().getCacheDir();
            appLogger.logFile = new LogFileWriter(new File(parent, "logs"));
            result = Result2.constructor_impl(Unit.INSTANCE);
        } catch (Throwable t) {
            Result2.Companion companion = Result2.Companion;
            result = Result2.constructor_impl(ResultKt.createFailure(t));
        }
        // A failure to build the writer is logged instead of thrown, and the assignment above
        // never happens, so logFile stays as it was.
        Throwable failure = Result2.exceptionOrNull_impl(result);
        if (failure != null) {
            LoggerHolder.instance.error("Logger", failure);
        }
    }

    public final ExecutorService getExecutor() {
        return (ExecutorService) this.executor.getValue();
    }

    public static final void writeToFile(AppFileLogger appLogger, String content) {
        Intrinsics.checkNotNullParameter(appLogger, "");
        Intrinsics.checkNotNullParameter(content, "$content");
        // Any exception from writeLine is caught and its Result discarded, so a failed write is
        // not reported anywhere.
        try {
            Result2.Companion companion = Result2.Companion;
            LogFileWriter logFileWriter = appLogger.logFile;
            Unit unit;
            if (logFileWriter != null) {
                logFileWriter.writeLine(content);
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
            Result2.constructor_impl(unit);
        } catch (Throwable t) {
            Result2.Companion companion = Result2.Companion;
            Result2.constructor_impl(ResultKt.createFailure(t));
        }
    }

    // Writes are serialized on the single background executor.
    public final void enqueueWrite(String text) {
        AppFileLogger appLogger = this;
        getExecutor().submit(() -> {
            writeToFile(appLogger, text);
        });
    }

    @Override
    public void debug(String tag, String content) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(content, "content");
        int level = this.logLevel;
        if (level > 0 && level <= 3) {
            // The line is the timestamp's text followed directly by the tag, then "] " and the
            // content. It is built here on the caller's thread, so it carries the time of the
            // call, not of the write.
            enqueueWrite(LocalDateTime.now() + tag + "] " + content);
        }
    }

    @Override
    public void info(String tag, String content) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(content, "content");
        int level = this.logLevel;
        if (level > 0 && level <= 4) {
            enqueueWrite(LocalDateTime.now() + tag + "] " + content);
        }
    }

    @Override
    public void log(String tag, Throwable t, String content) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(t, "");
        Intrinsics.checkNotNullParameter(content, "content");
        int level = this.logLevel;
        if (level <= 0 || level > 6) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(LocalDateTime.now()).append(tag).append("] ");
        // getMessage may return null, which StringBuilder writes as the text "null".
        builder.append(t.getMessage()).append("\n");
        builder.append(content).append("\n");
        // Only the top 10 frames are kept, one "file:class:method" line each: a 40-frame trace
        // gives 10 lines and a 3-frame trace gives 3. Causes are not included.
        for (StackTraceElement stackTraceElement : (List<StackTraceElement>) ArraysKt.take((StackTraceElement[]) t.getStackTrace(), 10)) {
            builder.append(stackTraceElement.getFileName()).append(":").append(stackTraceElement.getClassName()).append(":").append(stackTraceElement.getMethodName()).append("\n");
        }
        String text = builder.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        enqueueWrite(text);
    }

    @Override
    public void error(String tag, Throwable t) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(t, "");
        int level = this.logLevel;
        if (level <= 0 || level > 6) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(LocalDateTime.now()).append(tag).append("] ");
        builder.append(t.getMessage()).append("\n");
        for (StackTraceElement stackTraceElement : (List<StackTraceElement>) ArraysKt.take((StackTraceElement[]) t.getStackTrace(), 10)) {
            builder.append(stackTraceElement.getFileName()).append(":").append(stackTraceElement.getClassName()).append(":").append(stackTraceElement.getMethodName()).append("\n");
        }
        String text = builder.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        enqueueWrite(text);
    }

    @Override
    public void error(String tag, String content) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(content, "content");
        int level = this.logLevel;
        if (level > 0 && level <= 6) {
            enqueueWrite(LocalDateTime.now() + tag + "] " + content);
        }
    }

    /**
     * Verbose entries are never written at any level; the String overload only checks its
     * arguments.
     */
    @Override
    public void verbose(String tag, Function0 content) {
    }

    @Override
    public void verbose(String tag, String content) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(content, "content");
    }

    @Override
    public void warn(String tag, String content) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(content, "content");
        int level = this.logLevel;
        if (level > 0 && level <= 5) {
            enqueueWrite(LocalDateTime.now() + tag + "] " + content);
        }
    }

    @Override
    public void info(String tag, Function0 content) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(content, "content");
        int level = this.logLevel;
        if (level > 0 && level <= 4) {
            // The lambda runs here on the calling thread, and only when the level admits info, so
            // its text is never built for dropped entries. It must return a String, or the cast
            // throws.
            enqueueWrite(LocalDateTime.now() + tag + "] " + ((String) content.invoke()));
        }
    }

    @Override
    public void debug(String tag, Function0 content) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(content, "content");
        int level = this.logLevel;
        if (level > 0 && level <= 3) {
            enqueueWrite(LocalDateTime.now() + tag + "] " + ((String) content.invoke()));
        }
    }
}
