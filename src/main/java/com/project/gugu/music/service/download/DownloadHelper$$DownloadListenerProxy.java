package com.project.gugu.music.service.download;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

/**
 * Aria listener for DownloadHelper that forwards each callback to the handler of the matching
 * name. setListener must run before any callback, or helper is null.
 */
public final class DownloadHelper$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

  private DownloadHelper helper;

  @Override public void onTaskCancel(final DownloadTask task) {
    helper.taskCancel(task);
  }

  @Override public void onTaskStart(final DownloadTask task) {
    helper.taskStart(task);
  }

  @Override public void onPre(final DownloadTask task) {
    helper.onPre(task);
  }

  @Override public void onTaskResume(final DownloadTask task) {
    helper.taskResume(task);
  }

  @Override public void onTaskComplete(final DownloadTask task) {
    helper.taskComplete(task);
  }

  @Override public void onTaskStop(final DownloadTask task) {
    helper.taskStop(task);
  }

  @Override public void onTaskRunning(final DownloadTask task) {
    helper.taskRunning(task);
  }

  /**
   * The failure exception is not passed on; taskFail receives only the task.
   */
  @Override public void onTaskFail(final DownloadTask task, Exception e) {
    helper.taskFail(task);
  }

  @Override public void setListener(final Object obj) {
    this.helper = (DownloadHelper) obj;
  }
}
