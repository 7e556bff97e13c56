/*
 * Event carrying whether screenshot permission is held, as one boolean given to the constructor.
 */
package com.ys7.ezm.event;

public class MtScreenShotPermissionEvent {
    public boolean hasScreenShotPermission;

    public MtScreenShotPermissionEvent(boolean hasScreenShotPermission) {
        this.hasScreenShotPermission = hasScreenShotPermission;
    }
}
