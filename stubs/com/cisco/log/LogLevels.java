// Stand-in for the host's API: the log levels (a lower number is more severe).
package com.cisco.log;

public interface LogLevels {
    int ERROR = 3;
    int DEBUG = 7;
}
