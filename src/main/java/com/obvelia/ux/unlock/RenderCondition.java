/*
 * The states of RenderView's render loop, set through setRenderState.
 */
package com.obvelia.ux.unlock;

public enum RenderCondition
{
	RENDER_START, RENDER_PAUSE, RENDER_STOP
}
