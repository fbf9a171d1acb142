/*
 * Declares callbacks for the screen becoming locked and unlocked.
 */
package com.project.gugu.music.ui.interfaces;

public interface OnLockScreenListener {
    void onLocked();

    void unLocked();
}
