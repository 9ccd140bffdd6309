package com.ng.ad.form;

/**
 * 在调用线程执行一个表单策略。
 */
public final class StrategyRunner {

	public static void run(Runnable strategy) {
		strategy.run();
	}
}
