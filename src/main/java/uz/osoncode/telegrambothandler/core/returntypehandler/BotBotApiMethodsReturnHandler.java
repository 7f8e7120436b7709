/*
 * Claims handler methods whose declared return type is a Collection of BotApiMethod values, and
 * adds the returned collection to the response.
 */
package uz.osoncode.telegrambothandler.core.returntypehandler;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import org.telegram.telegrambots.meta.api.methods.botapimethods.BotApiMethod;

import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

public class BotBotApiMethodsReturnHandler implements BotReturnTypeHandler {
    @Override
    public boolean supportsReturnType(Method method) {
        if (!Collection.class.isAssignableFrom(method.getReturnType())) {
            return false;
        }
        Type genericReturnType = method.getGenericReturnType();

        // A raw Collection return type has no type argument, so it is rejected even if its
        // elements would be BotApiMethod instances at runtime.
        if (genericReturnType instanceof ParameterizedType parameterizedType) {
            Type elementType = parameterizedType.getActualTypeArguments()[0];

            // A parameterized element such as BotApiMethod<Message> is reduced to its raw class so
            // that the assignability check below can run.
            if (elementType instanceof ParameterizedType pt) {
                elementType = pt.getRawType();
            }

            // Wildcards and type variables, such as List<? extends BotApiMethod<?>>, are not Class
            // instances and end in false.
            if (elementType instanceof Class<?> clazz) {
                return BotApiMethod.class.isAssignableFrom(clazz);
            }
            return false;
        }
        return false;
    }

    @Override
    public void handleReturnType(BotRequest botRequest, BotResponse botResponse, Object returnValue) {
        // A null return adds nothing to the response.
        if (returnValue != null) {
            botResponse.addBotApiMethods((Collection) returnValue);
        }
    }
}
