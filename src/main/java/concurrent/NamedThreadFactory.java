/*
 * Creates threads through the platform default factory and wraps each task so that it first sets
 * its Android thread priority. Each thread is named from the base name plus a running index.
 */
package concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.common.internal.Preconditions;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String name;
    private final int priority;
    private final AtomicInteger threadCount = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this(name, 0);
    }

    public NamedThreadFactory(String name, int priority) {
        this.name = Preconditions.checkNotNull(name, "Name must not be null");
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultFactory.newThread(new PriorityRunnable(runnable, this.priority));
        int index = this.threadCount.getAndIncrement();
        // Capacity 13 fits the two brackets plus the longest int text, which is eleven characters
        // for -2147483648. For example, the name "io" gives "io[0]", then "io[1]".
        StringBuilder sb = new StringBuilder(this.name.length() + 13);
        sb.append(this.name);
        sb.append("[");
        sb.append(index);
        sb.append("]");
        newThread.setName(sb.toString());
        return newThread;
    }
}
