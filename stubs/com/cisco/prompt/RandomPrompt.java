// Stand-in for the host's API: plays one of its prompts, chosen at random by weight.
package com.cisco.prompt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class RandomPrompt extends PromptContainer {
    private final List<Float> weights = new ArrayList<>();

    @Override
    public void add(Playable prompt) {
        add(prompt, 1f);
    }

    /** A weight of 0 is never chosen. */
    public void add(Playable prompt, float weight) {
        super.add(prompt);
        weights.add(weight);
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        float total = 0;
        for (float w : weights) {
            if (w > 0) {
                total += w;
            }
        }
        if (total <= 0) {
            return;
        }
        float r = ThreadLocalRandom.current().nextFloat() * total;
        int chosen = -1;
        for (int i = 0; i < weights.size(); i++) {
            if (weights.get(i) > 0) {
                chosen = i;
                r -= weights.get(i);
                if (r < 0) {
                    break;
                }
            }
        }
        children.get(chosen).appendTo(queue, childContext(context));
    }
}
