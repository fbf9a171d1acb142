/*
 * Carries a download task's new state on event type 7. The state is fixed at construction and read
 * through getTaskState.
 */
package com.project.gugu.music.service.eventbus.events;

/**
 * Event type 7: a download task changed its state.
 */
public class DownloadTaskEvent extends EventBusEvent {

    public enum TaskState {
        STATE_PRE,
        STATE_CANCEL,
        STATE_FAIL,
        STATE_COMPLETE
    }

    private final TaskState taskState;

    public DownloadTaskEvent(TaskState taskState) {
        super(7);
        this.taskState = taskState;
    }

    public TaskState getTaskState() {
        return taskState;
    }
}
