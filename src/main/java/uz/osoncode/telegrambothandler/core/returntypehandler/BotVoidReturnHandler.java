/*
 * Claims handler methods declared void and ignores their invocation result, leaving the response
 * unchanged.
 */
package uz.osoncode.telegrambothandler.core.returntypehandler;

import java.lang.reflect.Method;

import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

public class BotVoidReturnHandler implements BotReturnTypeHandler {
    @Override
    public boolean supportsReturnType(Method method) {
        // Only primitive void matches, so a method returning the boxed Void type is not accepted
        // here.
        return void.class.isAssignableFrom(method.getReturnType());
    }

    @Override
    public void handleReturnType(BotRequest botRequest, BotResponse botResponse, Object returnValue) {
        // NOP
    }
}
