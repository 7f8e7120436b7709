/*
 * Chooses, for a handler method, the return type handler that will process its results.
 */
package uz.osoncode.telegrambothandler.core.returntypehandler;

import java.lang.reflect.Method;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BotReturnTypeHandlerFactory {
    private final List<BotReturnTypeHandler> returnTypeHandlers;

    public BotReturnTypeHandler getReturnTypeHandler(Method method) {
        // The first handler in list order that supports the method wins. If none supports it,
        // IllegalStateException names the method.
        return returnTypeHandlers.stream()
                .filter(handler -> handler.supportsReturnType(method))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Unsupported return type: " + method));
    }
}
