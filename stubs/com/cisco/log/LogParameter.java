// Stand-in for the host's API: a named parameter of a log catalog entry.
package com.cisco.log;

public class LogParameter {
    public static final LogParameter EXCEPTION_REASON =
        new LogParameter("reason", "Reason", "String", "Why the failure happened");
    public static final LogParameter TASK_ID =
        new LogParameter("taskId", "Task Id", "Long", "The id of the running call");

    private final String name;
    private final String displayName;
    private final String type;
    private final String description;

    public LogParameter(String name, String displayName, String type, String description) {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.description = description;
    }

    public String getName() {
        return name;
    }
}
