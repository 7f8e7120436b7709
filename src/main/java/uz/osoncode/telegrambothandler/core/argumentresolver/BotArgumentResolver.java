/*
 * Supplies a handler method's arguments. supportsParameter claims a parameter, and resolveArgument
 * then produces its value for the current update and response.
 */
package uz.osoncode.telegrambothandler.core.argumentresolver;

import java.lang.reflect.Parameter;

import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

public interface BotArgumentResolver {

    boolean supportsParameter(Parameter parameter);

    Object resolveArgument(Parameter parameter, BotRequest botRequest, BotResponse botResponse);
}
