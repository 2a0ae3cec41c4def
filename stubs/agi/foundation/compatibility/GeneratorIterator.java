// Stand-in for the core library's generator-based iterator, which is not here: a working
// replacement. Java has no generators, so generate() runs on a helper thread that hands each
// yielded value over and then waits until the consumer asks for the next one.
package agi.foundation.compatibility;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SynchronousQueue;

/**
 * An iterator over the values that a subclass's {@link #generate()} passes to
 * {@link #yield(Object)}. The values are produced lazily: generate runs only as far as the
 * consumer has asked.
 *
 * @param <T> The type of the values.
 */
public abstract class GeneratorIterator<T> implements Iterator<T> {
    private static final Object s_end = new Object();

    private final SynchronousQueue<Object[]> m_handOff = new SynchronousQueue<>();
    private final Semaphore m_requests = new Semaphore(0);
    private Thread m_thread;
    private Object[] m_next;
    private boolean m_finished;

    /**
     * Produces the values by calling {@link #yield(Object)} for each.
     */
    protected abstract void generate();

    /**
     * Hands a value to the consumer and waits until the consumer asks for the next one.
     *
     * @param value The value.
     */
    protected final void yield(T value) {
        handOff(new Object[] { value });
        m_requests.acquireUninterruptibly();
    }

    /**
     * Runs generate until it yields the next value or ends.
     */
    @Override
    public boolean hasNext() {
        if (m_next == null && !m_finished) {
            if (m_thread == null) {
                m_thread = new Thread(this::produce, "GeneratorIterator");
                // An iterator that is dropped half-way must not keep the program alive.
                m_thread.setDaemon(true);
                m_thread.start();
            } else {
                m_requests.release();
            }
            Object[] item;
            try {
                item = m_handOff.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            if (item[0] == s_end) {
                m_finished = true;
            } else if (item.length == 2) {
                m_finished = true;
                throwUnchecked((Throwable) item[1]);
            } else {
                m_next = item;
            }
        }
        return m_next != null;
    }

    /**
     * Gets the next value.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T value = (T) m_next[0];
        m_next = null;
        return value;
    }

    private void produce() {
        try {
            generate();
            handOff(new Object[] { s_end });
        } catch (RuntimeException | Error e) {
            // A two-element item carries what generate threw to the consumer.
            handOff(new Object[] { null, e });
        }
    }

    private void handOff(Object[] item) {
        try {
            m_handOff.put(item);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static void throwUnchecked(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        throw (RuntimeException) t;
    }
}
