/*
 * Receives what the UX script calls out for: the engine's handle and the call's text.
 */
package com.obvelia.ux.unlock;

public interface JSListener
{
	public void onReceivedJS(int eng, String ret);
}
