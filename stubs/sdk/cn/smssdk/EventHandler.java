// A plain stand-in for the SMSSDK verification-code SDK: the receiver of its answers.
package cn.smssdk;

/**
 * SMSSDK's handler is a plain class that also has beforeEvent, onRegister and onUnregister, with
 * empty defaults, and its afterEvent is not abstract.
 */
public abstract class EventHandler {
	/**
	 * Called on the main looper. On success result is SMSSDK.RESULT_COMPLETE; otherwise data is a
	 * Throwable whose message is JSON {"status":..,"detail":..}.
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
