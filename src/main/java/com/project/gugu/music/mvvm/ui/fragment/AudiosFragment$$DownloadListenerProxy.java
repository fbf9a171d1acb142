package com.project.gugu.music.mvvm.ui.fragment;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

/**
 * Forwards Aria task events to the fragment given to setListener. The exception passed to
 * onTaskFail is not forwarded.
 */
public final class AudiosFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

	private AudiosFragment obj;

	@Override
	public void setListener(final Object obj) {
		// Anything other than an AudiosFragment passed here fails the cast.
		this.obj = (AudiosFragment) obj;
	}

	@Override
	public void onTaskCancel(final DownloadTask task) {
		obj.taskCancel(task);
	}

	@Override
	public void onPre(final DownloadTask task) {
		obj.onPre(task);
	}

	@Override
	public void onTaskComplete(final DownloadTask task) {
		obj.taskComplete(task);
	}

	@Override
	public void onTaskRunning(final DownloadTask task) {
		obj.taskRunning(task);
	}

	@Override
	public void onTaskFail(final DownloadTask task, final Exception param) {
		obj.taskFail(task);
	}
}
