package com.project.gugu.music.ui.fragment;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

/**
 * Routes each download callback to the matching package-private method of DownloadingFragment, so
 * it must stay in that package.
 */
public final class DownloadingFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

    /**
     * Null until setListener is called; any callback before that throws.
     */
    private DownloadingFragment obj;

    @Override public void onTaskCancel(final DownloadTask task) {
        obj.taskCancel(task);
    }
    @Override public void onTaskStart(final DownloadTask task) {
        obj.taskStart(task);
    }
    @Override public void onWait(final DownloadTask task) {
        obj.onWait(task);
    }
    @Override public void onPre(final DownloadTask task) {
        obj.onPre(task);
    }
    @Override public void onTaskResume(final DownloadTask task) {
        obj.taskResume(task);
    }
    @Override public void onTaskComplete(final DownloadTask task) {
        obj.taskComplete(task);
    }
    @Override public void onTaskStop(final DownloadTask task) {
        obj.taskStop(task);
    }
    @Override public void onTaskRunning(final DownloadTask task) {
        obj.taskRunning(task);
    }
    @Override public void onTaskFail(final DownloadTask task, Exception e) {
        // The exception is dropped; only the task is passed on.
        obj.taskFail(task);
    }

    @Override
    public void setListener(final Object obj) {
        // Any object that is not a DownloadingFragment throws ClassCastException here.
        this.obj = (DownloadingFragment) obj;
    }
}
