package com.project.gugu.music.service.download;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

/**
 * Aria listener for DownloadHelper that forwards each callback to the handler of the matching
 * name. setListener must run before any callback, or obj is null.
 */
public final class DownloadHelper$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

  private DownloadHelper obj;

  @Override public void onTaskCancel(final DownloadTask task) {
    obj.taskCancel(task);
  }

  @Override public void onTaskStart(final DownloadTask task) {
    obj.taskStart(task);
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

  /**
   * The failure exception is not passed on; taskFail receives only the task.
   */
  @Override public void onTaskFail(final DownloadTask task, Exception e) {
    obj. taskFail(task);
  }

  @Override public void setListener(final Object obj) {
    this.obj = (DownloadHelper) obj;
  }
}
