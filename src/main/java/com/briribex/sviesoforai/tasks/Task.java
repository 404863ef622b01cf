package com.briribex.sviesoforai.tasks;

import android.os.AsyncTask;

/**
 * Background task whose result goes to a listener that may come and go with the activity. A
 * result that arrives while no listener is set is held and handed over when the activity resumes;
 * the task counts as finished once its result is handed over. Every result carries "task" = the
 * task's id.
 */
public abstract class Task extends AsyncTask<Values, Void, Values>
{
    private final int m_taskId;
    private TaskResultListener m_listener;
    private Values m_result;
    private boolean m_finished = false;

    protected Task(int taskId)
    {
        m_taskId = taskId;
    }

    public void setResultListener(TaskResultListener listener)
    {
        m_listener = listener;
    }

    public boolean isFinished()
    {
        return m_finished;
    }

    public void onActivityResumed()
    {
        deliverResult();
    }

    @Override
    protected void onPostExecute(Values result)
    {
        // A null result is still delivered, as an empty one, so the listener always hears back.
        m_result = result != null ? result : new Values();
        m_result.put("task", m_taskId);
        deliverResult();
    }

    private void deliverResult()
    {
        // With no listener the result is held. With no result the task has not ended yet.
        if (m_listener != null && m_result != null)
        {
            Values result = m_result;
            // Cleared before the call so that a second resume cannot deliver it twice.
            m_result = null;
            // Set before the listener runs, so the task already reads as finished inside
            // onTaskResult.
            m_finished = true;
            m_listener.onTaskResult(result);
        }
    }
}
