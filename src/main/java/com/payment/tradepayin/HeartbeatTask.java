/*
 * Timer task that posts status code -5 with no data through the client's notifyHandler on each
 * run.
 */
package com.payment.tradepayin;

import java.util.TimerTask;

public final class HeartbeatTask extends TimerTask {
    public final TradeClient client;

    public HeartbeatTask(TradeClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        this.client.notifyHandler(-5, null);
    }
}
