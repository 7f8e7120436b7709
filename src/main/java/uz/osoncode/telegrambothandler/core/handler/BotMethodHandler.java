/*
 * Adapts one reflected controller method to the handler interface. Matching is delegated to the
 * predicate built at registration. Handling resolves the method's arguments, invokes the method on
 * its bean, and passes the result to the handler chosen for its return type.
 */
package uz.osoncode.telegrambothandler.core.handler;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import uz.osoncode.telegrambothandler.core.argumentresolver.BotArgumentResolverFactory;
import uz.osoncode.telegrambothandler.core.exception.BotHandlerException;
import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;
import uz.osoncode.telegrambothandler.core.returntypehandler.BotReturnTypeHandlerFactory;

@RequiredArgsConstructor
public class BotMethodHandler implements BotHandler {

    private final Method method;
    private final Object bean;
    private final BotArgumentResolverFactory botArgumentResolverFactory;
    private final Predicate<BotRequest> supportsPredicate;
    private final BotReturnTypeHandlerFactory botReturnTypeHandlerFactory;
    @Getter
    private final int order;



    @Override
    public boolean supports(BotRequest botRequest) {
        return supportsPredicate.test(botRequest);
    }

    @Override
    public void handle(BotRequest botRequest, BotResponse botResponse) {
        try {
            // Arguments are derived from the declared parameters on each call, using the current
            // request and response.
            Object[] arguments = botArgumentResolverFactory.resolveArguments(method.getParameters(), botRequest, botResponse);
            Object returnValue = method.invoke(bean, arguments);
            // The raw return value, which is null for void methods, is passed on. The return-type
            // handler is looked up per call from the method.
            botReturnTypeHandlerFactory.getReturnTypeHandler(method).handleReturnType(botRequest, botResponse, returnValue);
        } catch (Exception e) {
            // Every failure, including an InvocationTargetException that wraps the method's own
            // exception, is rethrown as BotHandlerException naming the method.
            throw new BotHandlerException("Failed to invoke handler method: " + method , e);
        }
    }
}
