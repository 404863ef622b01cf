/*
 * Runs at most one background task per task id and keeps it in a static map, so its result can go
 * to whichever listener is attached at the time. startTask detaches any earlier task with the same
 * id, builds the task class for that id, runs it on AsyncTask's thread pool and stores it.
 * onActivityPaused detaches all listeners and drops finished tasks. onActivityResumed attaches the
 * given listener and notifies each task.
 */
package com.briribex.sviesoforai.tasks;

import android.os.AsyncTask;
import android.util.SparseArray;

public class TaskManager
{
    public static final int TASK_INCIDENT_LIST_LOAD = 0;
    public static final int TASK_ADDRESS_SEARCH     = 1;
    public static final int TASK_POINT_SEARCH = 2;
    public static final int TASK_ROUTE = 3;
    public static final int TASK_GPS_LOCATION = 4;

    /**
     * The pause and resume loops only scan ids 0 to 9, so a task id must stay below this bound to
     * be reattached.
     */
    public static final int TASK_MAX_ID = 10;

    /**
     * Static, so stored tasks outlive any one activity instance.
     */
    private static SparseArray<Task> m_tasks = new SparseArray<Task>();

    private static void startTask(int taskId, Task task, Values params, TaskResultListener listener)
    {
        task.setResultListener(listener);

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

        m_tasks.put(taskId, task);
    }

    public static void startTask(int taskId, Values params, TaskResultListener listener)
    {
        // The earlier task is not cancelled here; clearing its listener only stops its result from
        // reaching the caller.
        Task oldTask = m_tasks.get(taskId);

        if (oldTask != null)
        {
            oldTask.setResultListener(null);
        }

        // An id with no case starts nothing, and the detached old task stays in the map.
        switch (taskId)
        {
            case TASK_INCIDENT_LIST_LOAD:
                startTask(taskId, new IncidentListLoadTask(), params, listener);
                break;
            case TASK_ADDRESS_SEARCH:
                startTask(taskId, new AddressSearchTask(), params, listener);
                break;
            case TASK_POINT_SEARCH:
                startTask(taskId, new AddressByPointTask(), params, listener);
                break;
            case TASK_ROUTE:
                startTask(taskId, new RouteTask(), params, listener);
                break;
            case TASK_GPS_LOCATION:
                startTask(taskId, new GpsLocationTask(), params, listener);
                break;
        }
    }

    public static void onActivityPaused()
    {
        for (int taskId = 0; taskId < TASK_MAX_ID; taskId++)
        {
            Task task = m_tasks.get(taskId);
            if (task != null)
            {
                task.setResultListener(null);
                // Unfinished tasks stay stored so onActivityResumed can give them the new
                // listener.
                if (task.isFinished())
                {
                    m_tasks.remove(taskId);
                }
            }
        }
    }

    public static void onActivityResumed(TaskResultListener listener)
    {
        for (int taskId = 0; taskId < TASK_MAX_ID; taskId++)
        {
            Task task = m_tasks.get(taskId);
            if (task != null)
            {
                task.setResultListener(listener);
                // Runs after the listener is set, so the task's resume handling sees the new
                // listener.
                task.onActivityResumed();
            }
        }
    }
}
