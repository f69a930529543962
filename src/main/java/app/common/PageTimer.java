/*
 * Runs a task handed in by a page at a fixed period on a background daemon timer named after the
 * subclass. The page calls setTask and then start(true). start(false), stop, release or cancel
 * stop the timer, and a later start(true) schedules the same task again. Subclasses supply only
 * the period.
 */
package app.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 页面交来的任务按固定周期在后台运行，页面结束时停止；观看进度上报与学习心跳共用
 */
public abstract class PageTimer {
    private final String name;
    private TimerTask task;
    private Timer timer;

    protected PageTimer(String name) {
        this.name = name;
    }

    /**
     * 运行周期（毫秒）
     */
    protected abstract long period();

    public void setTask(TimerTask task) {
        this.task = task;
    }

    public void setTimerTask(TimerTask task) {
        setTask(task);
    }

    public boolean isStarted() {
        return timer != null;
    }

    public boolean isRunning() {
        return isStarted();
    }

    /**
     * true 开始按周期运行任务（已运行时不变），false 停止
     */
    public synchronized void start(boolean running) {
        if (!running) {
            stop();
            return;
        }
        // A running timer or a missing task makes start(true) a no-op, so repeated calls never
        // schedule the task twice.
        if (timer != null || task == null) {
            return;
        }
        final TimerTask pageTask = task;
        timer = new Timer(name, true);
        // 页面的任务对象会在停止后再次交来，不能重复调度，所以每次包一层新的任务
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pageTask.run();
            }
        }, period(), period());
    }

    public void setRunning(boolean running) {
        start(running);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets isStarted report false and lets the next start build a fresh
            // Timer, because a cancelled Timer cannot schedule again.
            timer = null;
        }
    }

    public void release() {
        stop();
    }

    public void cancel() {
        stop();
    }
}
