/*
 * Runnable that calls FlurryAgent.access$200 with the stored context only while the agent's q_2
 * field is false, then calls FlurryAgent.access$800 with the context and flag every time it runs.
 */
package com.flurry.android;

import android.content.Context;

final class FlurryAgentTask implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean flag;

    FlurryAgentTask(FlurryAgent agent, Context context, boolean flag) {
        this.agent = agent;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (!this.agent.q_2) {
            FlurryAgent.access$200(this.agent, this.context);
        }
        FlurryAgent.access$800(this.agent, this.context, this.flag);
    }
}
