/*
 * Contract of Java operations, prefixed JS_, that an implementer supplies; none returns a value.
 */
package com.obvelia.ux.unlock;

public interface JSCallback
{
    public void JS_StartThirdApp(String packageName);
    public void JS_PlayMedia(String mediaName, int type);
    public void JS_SavedValue(String value);
    public void JS_StartCommonFunc(String value);
}
