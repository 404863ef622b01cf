package com.briribex.sviesoforai.tasks;

import java.util.HashMap;

/**
 * Named values handed to a task and back from it. A missing number reads as 0 and a missing flag
 * as false.
 */
public class Values
{
    private HashMap<String, Object> m_values = new HashMap<String, Object>();

    public void put(String name, Object value)
    {
        m_values.put(name, value);
    }

    public Object get(String name)
    {
        return m_values.get(name);
    }

    public int getInt(String name)
    {
        Object value = m_values.get(name);
        // A stored value that is not a Number throws ClassCastException. A Long 5 reads as 5.
        return value != null ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String name)
    {
        Object value = m_values.get(name);
        // A stored value that is not a Boolean throws ClassCastException.
        return value != null && (Boolean) value;
    }
}
