/*
 * Runs tasks once after a delay or periodically, giving each call its own Worker from
 * createWorker. schedule wraps the task in ScheduledRunnable, which disposes its worker once the
 * task ends. schedulePeriodically wraps it in CancellableRunnable and defers to
 * Worker.schedulePeriodic, whose LConsumer reschedules itself after every run. Each reschedule
 * keeps the ticks aligned to the first start time unless the clock jumps by more than
 * driftTolerance. Every returned Disposable cancels the work by disposing the underlying worker or
 * the current pending run.
 */
package app.scheduler;

import app.disposable.Disposable;
import app.disposable.helpers.DisposableHolder;
import app.disposable.helpers.EmptyDisposable;
import app.errors.FatalErrors;
import app.errors.util.ExceptionWrapper;
import app.plugins.PluginHooks;
import app.scheduler.threads.ThreadWorker;

import java.util.concurrent.TimeUnit;

public abstract class Scheduler {
    /**
     * The tolerance is read once from a system property in minutes, 15 by default, and stored in
     * nanoseconds.
     */
    static final long driftTolerance = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15));

    public Disposable schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        Worker worker = createWorker();
        Runnable decorated = PluginHooks.onSchedule(runnable);
        ScheduledRunnable scheduledRunnable = new ScheduledRunnable(decorated, worker);
        // Disposing the returned handle disposes this worker, which is used for no other task.
        worker.scheduleDelayed(scheduledRunnable, delay, timeUnit);
        return scheduledRunnable;
    }

    public Disposable schedulePeriodically(Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        Worker worker = createWorker();
        Runnable decorated = PluginHooks.onSchedule(runnable);
        CancellableRunnable cancellableRunnable = new CancellableRunnable(decorated, worker);
        Disposable scheduled = worker.schedulePeriodic(cancellableRunnable, initialDelay, period, timeUnit);
        // EmptyDisposable means the worker refused the task; it is returned as is so the caller
        // can tell that nothing was scheduled.
        if (scheduled == EmptyDisposable.INSTANCE) {
            return scheduled;
        }
        return cancellableRunnable;
    }

    public abstract Worker createWorker();

    public static abstract class Worker implements Disposable {
        public long now(TimeUnit timeUnit) {
            // Based on the wall clock in milliseconds, so a nanosecond reading has only
            // millisecond precision and jumps when the system clock is changed.
            return timeUnit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        public Disposable schedule(Runnable runnable) {
            return scheduleDelayed(runnable, 0, TimeUnit.NANOSECONDS);
        }

        public abstract Disposable scheduleDelayed(Runnable runnable, long delay, TimeUnit timeUnit);

        public Disposable schedulePeriodic(Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
            DisposableHolder firstHolder = new DisposableHolder();
            // resultHolder first wraps the holder for the first run; each later run replaces its
            // content with the newest pending run, so disposing it cancels whichever run is
            // pending.
            DisposableHolder resultHolder = new DisposableHolder(firstHolder);
            Runnable decorated = PluginHooks.onSchedule(runnable);
            long periodNanos = timeUnit.toNanos(period);
            long now = now(TimeUnit.NANOSECONDS);
            // The absolute first tick, such as now plus 500,000,000 ns for a 500 ms initial delay;
            // later ticks are counted from it.
            long startNanos = timeUnit.toNanos(initialDelay) + now;
            final LConsumer periodicTask = new LConsumer(startNanos, decorated, now, resultHolder, periodNanos);
            Disposable firstRun = scheduleDelayed(periodicTask, initialDelay, timeUnit);
            if (firstRun == EmptyDisposable.INSTANCE) {
                return firstRun;
            }
            // Filled only after scheduleDelayed returns, so the first run's handle is in place
            // before resultHolder is handed out.
            firstHolder.set(firstRun);
            return resultHolder;
        }

        final class LConsumer implements Runnable {
            long count;
            final Runnable task;
            final DisposableHolder disposable;
            final long period;
            long lastRunNanos;
            long scheduledTimeNanos;

            LConsumer(long scheduledTimeNanos, Runnable runnable, long lastRunNanos, DisposableHolder disposable, long period) {
                this.task = runnable;
                this.disposable = disposable;
                this.period = period;
                this.lastRunNanos = lastRunNanos;
                this.scheduledTimeNanos = scheduledTimeNanos;
            }

            @Override
            public void run() {
                long currentNow;
                long nextTick;
                // The task runs before the disposed check, so a dispose made during the task stops
                // any further run.
                task.run();
                if (!disposable.isDisposed()) {
                    currentNow = Worker.this.now(TimeUnit.NANOSECONDS);
                    long periodLastRunNanos = lastRunNanos;
                    // When the clock jumped beyond the tolerance, restart the schedule from now
                    if (Scheduler.driftTolerance + currentNow < periodLastRunNanos || currentNow >= ((periodLastRunNanos + period) + Scheduler.driftTolerance)) {
                        nextTick = currentNow + period;
                        count = count + 1;
                        // Rebases the start so later normal ticks continue from here: with period
                        // 1 s and count now 3, the start becomes nextTick minus 3 s, and the next
                        // normal tick is nextTick plus 1 s.
                        scheduledTimeNanos = nextTick - (period * count);
                    } else {
                        // Normal case: the tick comes from the start and the run count, not from
                        // this run's time, so late runs do not push later ticks back; with start S
                        // and period P the ticks are S+P, S+2P and so on.
                        nextTick = scheduledTimeNanos + ((count + 1) * period);
                        count = count + 1;
                    }
                    lastRunNanos = currentNow;
                    // The delay is measured from now to the absolute tick, so it shrinks when this
                    // run finished late.
                    disposable.set(Worker.this.scheduleDelayed(this, nextTick - currentNow, TimeUnit.NANOSECONDS));
                }
            }
        }
    }

    static final class CancellableRunnable implements Disposable, Runnable {
        volatile boolean disposed;
        final Runnable task;
        final Worker worker;

        CancellableRunnable(Runnable runnable, Worker worker) {
            this.task = runnable;
            this.worker = worker;
        }

        @Override
        public void dispose() {
            // The flag stops a queued run from starting, and disposing the worker cancels pending
            // runs.
            this.disposed = true;
            this.worker.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public void run() {
            if (!this.disposed) {
                try {
                    this.task.run();
                } catch (Throwable e) {
                    // Fatal errors leave unchanged; any other failure disposes the worker, ending
                    // the periodic schedule, and is rethrown wrapped.
                    FatalErrors.rethrowIfFatal(e);
                    this.worker.dispose();
                    throw ExceptionWrapper.wrap(e);
                }
            }
        }
    }

    static final class ScheduledRunnable implements Disposable, Runnable {
        Thread runner;
        final Runnable task;
        final Worker worker;

        ScheduledRunnable(Runnable runnable, Worker worker) {
            this.task = runnable;
            this.worker = worker;
        }

        @Override
        public void dispose() {
            // A dispose coming from the task on its own ThreadWorker thread shuts the worker down
            // instead of disposing it.
            if (this.runner == Thread.currentThread() && (this.worker instanceof ThreadWorker)) {
                ((ThreadWorker) this.worker).shutdown();
            } else {
                this.worker.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return this.worker.isDisposed();
        }

        @Override
        public void run() {
            // Records the running thread so that dispose can tell whether it is called from inside
            // the task.
            this.runner = Thread.currentThread();
            try {
                this.task.run();
                // The worker is disposed after the task whether it returns or throws, so each
                // one-shot worker is released after its single run.
                dispose();
                this.runner = null;
            } catch (Throwable e) {
                dispose();
                this.runner = null;
                throw e;
            }
        }
    }
}
