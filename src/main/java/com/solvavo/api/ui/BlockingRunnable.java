/*
 * Lets one thread wait until a task posted to another thread has finished, and then see any
 * RuntimeException the task threw. The runner calls run and the waiter calls awaitCompletion. A
 * one-shot latch connects the two calls.
 */
package com.solvavo.api.ui;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a task on the thread it is posted to and lets the poster wait for it; an error that the
 * task raises is raised again to the one that waits.
 */
public final class BlockingRunnable implements Runnable {
    private final Runnable task;
    private final CountDownLatch done = new CountDownLatch(1);
    private RuntimeException error;

    public BlockingRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            error = e;
        } finally {
            // Counting down in finally frees the waiter whether the task returns or throws. The
            // latch also makes the error stored above visible to the waiting thread.
            done.countDown();
        }
    }

    public void awaitCompletion() {
        try {
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and restores the flag. The error check below still
            // runs, but the task may not have finished yet.
            Thread.currentThread().interrupt();
        }
        if (error != null) {
            // The task's own exception object is rethrown, so its stack trace points into the
            // task.
            throw error;
        }
    }
}
