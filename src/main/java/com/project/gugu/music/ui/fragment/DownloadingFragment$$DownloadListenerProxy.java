/*
 * Relays each Aria download-task callback to the matching package-private handler on one
 * DownloadingFragment. setListener must receive that fragment before any callback arrives, because
 * every relay dereferences the field.
 */
package com.project.gugu.music.ui.fragment;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

public final class DownloadingFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

    /**
     * Assigned only through setListener.
     */
    private DownloadingFragment fragment;

    @Override public void onTaskCancel(final DownloadTask task) {
        fragment.taskCancel(task);
    }
    @Override public void onTaskStart(final DownloadTask task) {
        fragment.taskStart(task);
    }
    @Override public void onWait(final DownloadTask task) {
        fragment.onWait(task);
    }
    @Override public void onPre(final DownloadTask task) {
        fragment.onPre(task);
    }
    @Override public void onTaskResume(final DownloadTask task) {
        fragment.taskResume(task);
    }
    @Override public void onTaskComplete(final DownloadTask task) {
        fragment.taskComplete(task);
    }
    @Override public void onTaskStop(final DownloadTask task) {
        fragment.taskStop(task);
    }
    @Override public void onTaskRunning(final DownloadTask task) {
        fragment.taskRunning(task);
    }
    /**
     * The exception is dropped; taskFail receives only the task.
     */
    @Override public void onTaskFail(final DownloadTask task, Exception e) {
        fragment.taskFail(task);
    }

    @Override
    public void setListener(final Object obj) {
        // Passing any object that is not a DownloadingFragment throws ClassCastException here.
        this.fragment = (DownloadingFragment) obj;
    }
}
