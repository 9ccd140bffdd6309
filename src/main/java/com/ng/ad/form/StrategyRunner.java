/*
 * Runs the given strategy synchronously, so the caller picks the thread.
 */
package com.ng.ad.form;

/**
 * Runs a form strategy on the calling thread.
 */
public final class StrategyRunner
{

    public static void run(Runnable strategy)
    {
        strategy.run();
    }
}
