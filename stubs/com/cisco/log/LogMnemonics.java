// Stand-in for the host's API: marks an interface of log catalog mnemonics.
package com.cisco.log;

public interface LogMnemonics {
}
