// Stand-in for the host's API: a prompt whose play state can start over.
package com.cisco.prompt;

public interface Resettable {
    void reset(PromptContext context);
}
