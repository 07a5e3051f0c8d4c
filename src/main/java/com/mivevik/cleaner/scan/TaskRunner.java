/*
 * Runs a queue of JunkFilter tasks one after another on a single background thread, with one
 * shared ScanOptions gate for cancelling them. Callers enqueue tasks and then call start() once;
 * stop() cancels the gate, and the worker checks the gate before each task. When the worker exits
 * because of a cancel or an exception, each task still queued is handed to Callback.onTaskDone.
 * The state moves to 2 on every exit except an interrupted wait. A timed path runs a task on a
 * helper thread with its own ScanOptions and aborts it when its time budget runs out.
 */
package com.mivevik.cleaner.scan;

import android.os.SystemClock;

import com.mivevik.cleaner.clean.CleanCallback;
import com.mivevik.cleaner.clean.JunkFilter;
import com.mivevik.cleaner.clean.ScanOptions;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 封装任务队列，作为对外的访问接口
 */
public class TaskRunner {

    public static interface Callback {
        /**
         * 状态改变时的回调函数
         */
        void onStateChanged(int oldState, int newState);

        /**
         * 任务完成的回调函数
         */
        void onTaskDone(JunkFilter task);
    }

    /**
     * Pairs a task with a time budget in milliseconds; 0 or less means the task runs inline with
     * no limit, and enqueue() always passes 0.
     */
    protected class QueuedTask {
        public JunkFilter task = null;
        public int delay = 0;

        public QueuedTask(JunkFilter t, int d) {
            task = t;
            delay = d;
        }
    }

    protected Callback callback = null;

    // 状态：0 空闲，1 已启动，2 已结束
    protected int state = 0;
    /**
     * Passed to every inline task; reset in start() and cancelled in stop().
     */
    protected ScanOptions gate = new ScanOptions(); // 用于控制所有任务的取消
    protected Queue<QueuedTask> pending = new LinkedList<QueuedTask>();
    /**
     * Never cleared after start(), so a runner starts at most once and accepts tasks only until
     * then.
     */
    protected Thread worker = null; // 用于执行清理任务的背景线程


    public void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * 启动清理线程
     */
    public boolean start() {
        // The lock lets start(), enqueue() and stop() see worker consistently.
        synchronized (this) {
            // 不允许重复启动
            if (worker != null)
                return false;

            gate.reset();
            worker = new Thread() {
                @Override
                public void run() {
                    // Carries unused time from one timed task to the next; it starts at 0.
                    long delay = 0;
                    QueuedTask task = null;
                    try {
                        // 如果没有任务，则直接返回
                        if (pending.isEmpty()) {
                            // 在退出之前还得保证没有剩余的任务对象需要处理
                            if (!pending.isEmpty() && callback != null) {
                                // 将队列中剩下的任务作废
                                task = pending.poll();
                                while (task != null) {
                                    if (task.task != null)
                                        callback.onTaskDone(task.task);
                                    // 继续丢弃下一个
                                    task = pending.poll();
                                }
                            }
                            if (callback != null)
                                callback.onStateChanged(state, 2);
                            state = 2;
                            return;
                        } else {
                            // 队列不空，就可取出第一项任务
                            task = pending.poll();
                        }

                        // Null entries are skipped. enqueue() never adds them, but the loop does
                        // not rely on that.
                        while (task != null) {
                            if (task.task == null) {
                                task = pending.poll();
                                continue;
                            }
                            // Cancellation is checked only between tasks. A running task sees it
                            // only through the gate passed to execute.
                            boolean cancelled = gate.isCancelled();
                            // On cancel, the task about to run is reported first and then each
                            // queued task in order; none of them is executed.
                            if (cancelled) {
                                if (callback != null)
                                    callback.onTaskDone(task.task);
                                if (!pending.isEmpty() && callback != null) {
                                    // 将队列中剩下的任务作废
                                    task = pending.poll();
                                    while (task != null) {
                                        if (task.task != null)
                                            callback.onTaskDone(task.task);
                                        // 继续丢弃下一个
                                        task = pending.poll();
                                    }
                                }
                                if (callback != null)
                                    callback.onStateChanged(state, 2);
                                state = 2;
                                return;
                            } else {
                                // 实际执行任务逻辑
                                if (task.delay <= 0) {
                                    // 没有时限的任务直接在当前线程执行
                                    task.task.execute(gate);
                                } else {
                                    // 有时限的任务在辅助线程中执行，超时后中止
                                    ScanOptions inner = new ScanOptions();
                                    // The helper thread runs the task against its own ScanOptions,
                                    // so an abort on timeout reaches only this task and not the
                                    // shared gate.
                                    JunkFilter filter = task.task;
                                    Thread wrapper = new Thread() {
                                        @Override
                                        public void run() {
                                            filter.execute(inner);
                                        }
                                    };
                                    // While the task runs, the gate's reset, cancel and abort
                                    // events are forwarded to the task's inner options. The
                                    // callback is removed once the wait ends.
                                    int id = gate.addCallback(new CleanCallback() {
                                        @Override
                                        public void onReset() {
                                            inner.reset();
                                        }

                                        @Override
                                        public void onCancel() {
                                            inner.cancel();
                                        }

                                        @Override
                                        public void onAbort() {
                                            inner.abort();
                                        }
                                    });
                                    wrapper.start();
                                    long tick = 0;
                                    try {
                                        tick = SystemClock.uptimeMillis();
                                        // The wait is the task's delay plus leftover time.
                                        // Example: delay 5000, leftover 0, task ends after 2000
                                        // ms, so delay becomes 3000 and the next timed task may
                                        // wait 5000 + 3000. If the task runs 5000 ms or more, the
                                        // join times out, the result is 0 or less, the task is
                                        // aborted and delay resets to 0.
                                        wrapper.join(task.delay + delay);
                                        long mills = SystemClock.uptimeMillis();
                                        if ((delay = task.delay + delay - (mills - tick)) <= 0) {
                                            inner.abort();
                                            delay = 0;
                                        }
                                    } catch (InterruptedException ex) {
                                        ex.printStackTrace();
                                        if ((delay + task.delay - tick) <= 0) {
                                            inner.abort();
                                        }
                                        if (id >= 0)
                                            gate.removeCallback(id);
                                        // An interrupt ends the worker here: the callback is
                                        // removed, but state is left as it was and queued tasks
                                        // are not reported.
                                        return;
                                    }
                                    // Removing the callback after each timed task stops later gate
                                    // events from reaching a finished task's options.
                                    if (id >= 0)
                                        gate.removeCallback(id);
                                }
                                // Read without the lock; the queue no longer changes once a worker
                                // exists, because enqueue() checks worker.
                                task = pending.poll();
                            }
                        }
                        // 队列已空，正常结束
                        if (callback != null)
                            callback.onStateChanged(state, 2);
                        state = 2;
                        return;
                    } catch (Throwable t) {
                        // Any Throwable from a task, Errors included, ends up here and falls
                        // through to dropping the rest of the queue.
                        t.printStackTrace();
                    }
                    // 在退出之前还得保证没有剩余的任务对象需要处理
                    if (!pending.isEmpty() && callback != null) {
                        // 将队列中剩下的任务作废
                        task = pending.poll();
                        while (task != null) {
                            if (task.task != null)
                                callback.onTaskDone(task.task);
                            // 继续丢弃下一个
                            task = pending.poll();
                        }
                    }
                    if (callback != null)
                        callback.onStateChanged(state, 2);
                    state = 2;
                }
            };

            // Called before the field is updated, so the callback receives the old state, here
            // going from 0 to 1.
            if (callback != null)
                callback.onStateChanged(state, 1);
            state = 1;
            worker.start();
            return true;
        }
    }

    /**
     * 将一个清理任务加到队列中,只能在启动之前添加
     *
     * @param task     要添加的任务
     */
    public boolean enqueue(JunkFilter task) {
        // Returns false for a null task or once start() has run; in either case the task is not
        // queued.
        boolean queued = false;
        if (task != null) {
            synchronized (this) {
                if (worker == null) {
                    queued = pending.offer(new QueuedTask(task, 0));
                }
            }
        }
        return queued;
    }

    /**
     * 尝试停止清理过程
     */
    public boolean stop() {
        synchronized (this) {
            // Returns false only if start() was never called; after the worker has ended, it still
            // cancels the gate and returns true.
            if (worker == null)
                return false;
            gate.cancel();
            return true;
        }
    }
}
