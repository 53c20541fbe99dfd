/*
 * How a UX is encoded; Value() is the code handed to the engine's start calls.
 */
package com.obvelia.ux.unlock;

public enum EncType
{
	ENC_TPAD(1);

	private final int code;

	EncType(int code)
	{
		this.code = code;
	}

	public int Value()
	{
		return code;
	}
}
