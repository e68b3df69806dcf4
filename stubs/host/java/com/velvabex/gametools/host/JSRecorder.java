package com.velvabex.gametools.host;

import com.velvabex.gametools.JavaScriptProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JS engine: records the JS that the SDK sends to the game.
 */
public class JSRecorder implements JavaScriptProxy.JSCodeRunner {
    public final List<String> received = new ArrayList<>();

    @Override
    public synchronized void run(String js) {
        received.add(js);
    }

    public synchronized String last() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    public synchronized boolean has(String part) {
        for (String js : received) {
            if (js.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
