/*
 * Adapts download scheduler callbacks to AudiosFragment. setListener stores the fragment, and each
 * task event (pre-start, running, complete, cancel, fail) is forwarded to the matching
 * package-private fragment method. setListener must run before any event arrives, or fragment is
 * still null.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

public final class AudiosFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

	private AudiosFragment fragment;

	@Override
	public void setListener(final Object listener) {
		this.fragment = (AudiosFragment) listener;
	}

	@Override
	public void onTaskCancel(final DownloadTask task) {
		fragment.taskCancel(task);
	}

	@Override
	public void onPre(final DownloadTask task) {
		fragment.onPre(task);
	}

	@Override
	public void onTaskComplete(final DownloadTask task) {
		fragment.taskComplete(task);
	}

	@Override
	public void onTaskRunning(final DownloadTask task) {
		fragment.taskRunning(task);
	}

	@Override
	public void onTaskFail(final DownloadTask task, final Exception e) {
		// The exception is dropped; the fragment receives only the task.
		fragment.taskFail(task);
	}
}
