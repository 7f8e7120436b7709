/*
 * Passes the current BotRequest to any handler parameter declared as BotRequest.
 */
package uz.osoncode.telegrambothandler.core.argumentresolver;

import java.lang.reflect.Parameter;

import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

public class BotRequestArgumentResolver implements BotArgumentResolver {
    @Override
    public boolean supportsParameter(Parameter parameter) {
        // This is an exact class comparison, so a parameter typed as Object or as a subclass of
        // BotRequest is not matched and needs another resolver.
        return parameter.getType() == BotRequest.class;
    }

    @Override
    public Object resolveArgument(Parameter parameter, BotRequest botRequest, BotResponse botResponse) {
        return botRequest;
    }
}
