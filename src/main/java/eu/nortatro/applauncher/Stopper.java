/*
 * Callback contract for halting the running application through one no-argument method.
 */
package eu.nortatro.applauncher;

public interface Stopper {

	public void stopApplication();
}
