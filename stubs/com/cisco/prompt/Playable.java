// Stand-in for the host's API: anything that can be played into a prompt queue.
package com.cisco.prompt;

import java.io.Serializable;

public interface Playable extends Serializable {
    void appendTo(PromptQueue queue, PromptContext context) throws PromptException;
}
