/*
 * Turns a handler method's result into the response. supportsReturnType judges the declared
 * method, and handleReturnType then deals with the actual value for the current request and
 * response.
 */
package uz.osoncode.telegrambothandler.core.returntypehandler;

import java.lang.reflect.Method;

import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

public interface BotReturnTypeHandler {

    boolean supportsReturnType(Method method);

    void handleReturnType(BotRequest botRequest, BotResponse botResponse, Object returnValue);
}
