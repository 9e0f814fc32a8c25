/*
 * Worker contract: listeners by event name, message sending, termination, and a parameter check.
 */
package app.content;

import com.solvavo.vm.Function;

public interface WorkerApi {
    void addListener(String event, Function callback);

    void removeListener(String event, Function callback);

    boolean canHandle(Object[] params);

    void sendMessage(Object data);

    void terminate();
}
