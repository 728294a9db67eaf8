package com.samsung.smartview.multimedia.control;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import com.samsung.smartview.multimedia.MultiMediaService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * <li>Executor will execute provided by client specific commands against provided {@link MultiMediaService}.</li>
 * <li>Commands are launched on {@link AsyncTask#THREAD_POOL_EXECUTOR}.</li>
 */
public final class MultiMediaControlExecutor {

    private static final String CLASS_NAME = MultiMediaControlExecutor.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Tasks grouped by command class name, guarded by synchronizing on this map. Entries leave the
     * map through the terminate methods or when a task finishes.
     */
    private final Map<String, List<AsyncTask>> activeTasks = new HashMap<String, List<AsyncTask>>();

    private final MultiMediaService mmService;

    public MultiMediaControlExecutor(MultiMediaService mmService) {
        this.mmService = mmService;
    }

    // FUNCTIONS //

    /**
     * Executes the passed command with the internal service. result will be provided in {@link MultiMediaControl#onResult(Object)}.
     * 
     * @param command
     *            The given implementation of {@link MultiMediaControl}.
     */
    @TargetApi(11)
    public <R> void submitControl(MultiMediaControl<R> command) {
        // Commands of the same class run in parallel; a new one is appended to that class's list
        // instead of replacing earlier ones. executeOnExecutor needs API 11 and returns the
        // started task, which is what gets stored.
        logger.info("submitControl: " + command.getClass().getName());
        synchronized (activeTasks) {
            // if a request of this control class was already submitted
            if (true == activeTasks.containsKey(command.getClass().getName())) {
                activeTasks.get(command.getClass().getName())
                        .add(new ExecutionTask<R>(command).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));

            } else {
                List<AsyncTask> list = new LinkedList<AsyncTask>();
                list.add(new ExecutionTask<R>(command).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                activeTasks.put(command.getClass().getName(), list);
            }
        }
    }

    /**
     * Terminates all running commands of provided type by given class name.<br>
     * <li>command termination is performed in execution thread interruption manner.</li>
     * 
     * @param className
     *            {@link MultiMediaControl} class name.
     */
    @TargetApi(3)
    public void terminateControl(String className) {
        logger.info("terminateControl: " + className);
        synchronized (activeTasks) {
            if (true == activeTasks.containsKey(className)) {
                // The entry is removed before cancelling, so a later submit of this class starts a
                // fresh list.
                List<AsyncTask> taskList = activeTasks.remove(className);
                for (AsyncTask curTask : taskList) {
                    // Only tasks in the RUNNING state are cancelled. cancel(true) interrupts the
                    // worker thread, so onExecute has to check its interrupted status; onResult is
                    // then not called for that task.
                    if ((null != curTask) && (curTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        curTask.cancel(true);
                    }
                }
            }
        }
    }

    /**
     * Terminates all active running commands.
     */
    @TargetApi(3)
    public void terminateAllControls() {
        logger.info("terminateAllControls");
        synchronized (activeTasks) {
            for (List<AsyncTask> taskList : activeTasks.values()) {
                for (AsyncTask curTask : taskList) {
                    if ((null != curTask) && (curTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        curTask.cancel(true);
                    }
                }
            }
            // Cleared after the loop, because removing entries while iterating values() would
            // throw ConcurrentModificationException.
            activeTasks.clear();
        }
    }

    // INNER CLASSES //

    /**
     * Internal AsyncTask. Manages background execution of passed {@link MultiMediaControl} command against the internal {@link MultiMediaService} instance.<BR>
     * Task will execute {@link MultiMediaControl#onExecute(MultiMediaService)} on the 'working' thread and {@link MultiMediaControl#onResult(Object)} on 'post
     * execution thread' - normally it is the main UI thread.
     * 
     * @param <R>
     *            The requested {@link MultiMediaControl} return type.
     */
    @TargetApi(3)
    private final class ExecutionTask<R> extends AsyncTask<Object, Void, R> {

        private final MultiMediaControl<R> control;

        private ExecutionTask(MultiMediaControl<R> control) {
            super();
            this.control = control;
        }

        @Override
        protected R doInBackground(Object... params) {
            // Runs on a pool thread, and every command, including ones running at the same time,
            // shares this one service instance.
            R result = control.onExecute(mmService);
            return result;
        }

        @Override
        protected void onPostExecute(R result) {
            synchronized (activeTasks) {
                String key = control.getClass().getName();
                List<AsyncTask> list = activeTasks.get(key);
                if (null != list) {
                    list.remove(this);
                    if (list.isEmpty()) {
                        activeTasks.remove(key);
                    }
                }
            }
            control.onResult(result);
        }
    }
}
