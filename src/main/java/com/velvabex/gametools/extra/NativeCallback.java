package com.velvabex.gametools.extra;

/**
 * Handed in by Unity (an AndroidJavaProxy), so the method names follow the C# side.
 */
public interface NativeCallback {
    void OnBoolResult(boolean result);

    void OnStringResult(String result);
}
