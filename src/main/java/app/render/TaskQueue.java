/*
 * Pending render-thread tasks; callers synchronize on the tasks list itself.
 */
package app.render;

import java.util.LinkedList;

public final class TaskQueue {
    public final LinkedList tasks = new LinkedList();
}
