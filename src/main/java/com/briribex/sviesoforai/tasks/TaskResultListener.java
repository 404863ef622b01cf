package com.briribex.sviesoforai.tasks;

/**
 * Receives a task's result Values.
 */
public interface TaskResultListener
{
    void onTaskResult(Values result);
}
