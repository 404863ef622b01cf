package com.briribex.sviesoforai.tasks;

import com.briribex.sviesoforai.CurrentState;

/**
 * Task 3: routes the current route; "result" tells whether it succeeded.
 */
public class RouteTask extends Task
{
    public RouteTask()
    {
        super(TaskManager.TASK_ROUTE);
    }

    @Override
    protected Values doInBackground(Values... params)
    {
        Values result = new Values();
        // Routes the shared current route in place and passes on whatever route() returns.
        result.put("result", CurrentState.getInstance().getRoute().route());
        return result;
    }
}
