/*
 * Callback contract for reporting a message by key with format arguments.
 */
package eu.nortatro.applauncher;

public interface MessagePrinter {
	
	public void printMessage(String msgKey, Object... msgArgs);
}
