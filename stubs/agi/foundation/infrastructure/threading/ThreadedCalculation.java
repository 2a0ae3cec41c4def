// Stand-in for the core library's threaded calculation, which is not here: a working
// replacement on plain Java threads.
package agi.foundation.infrastructure.threading;

/**
 * A calculation whose work is shared among several worker threads. A subclass implements
 * {@link #executeWorker(int)}; {@link #start()} runs it on each worker and
 * {@link #waitUntilDone()} waits for them all.
 */
public abstract class ThreadedCalculation implements AutoCloseable {
    private Thread[] m_workers;
    private volatile Throwable m_failure;

    /**
     * Does a worker's share of the calculation.
     *
     * @param threadIndex The index of the worker, from 0.
     */
    protected abstract void executeWorker(int threadIndex);

    /**
     * Starts one worker for each available processor.
     */
    public void start() {
        m_workers = new Thread[Runtime.getRuntime().availableProcessors()];
        for (int i = 0; i < m_workers.length; i++) {
            final int threadIndex = i;
            m_workers[i] = new Thread(() -> {
                try {
                    executeWorker(threadIndex);
                } catch (RuntimeException | Error e) {
                    m_failure = e;
                }
            }, "ThreadedCalculation-" + i);
            m_workers[i].start();
        }
    }

    /**
     * Waits until every worker has finished, and rethrows what a worker threw.
     */
    public void waitUntilDone() {
        join();
        Throwable failure = m_failure;
        if (failure instanceof Error) {
            throw (Error) failure;
        }
        if (failure != null) {
            throw (RuntimeException) failure;
        }
    }

    /**
     * Waits until every worker has finished, so that no worker outlives the calculation.
     */
    @Override
    public void close() {
        join();
    }

    private void join() {
        if (m_workers == null) {
            return;
        }
        boolean interrupted = false;
        for (Thread worker : m_workers) {
            while (worker.isAlive()) {
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
