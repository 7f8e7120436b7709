/*
 * Passes the BotResponse of the current dispatch, the one whose methods are later sent, to
 * parameters of exactly that type.
 */
package uz.osoncode.telegrambothandler.core.argumentresolver;

import java.lang.reflect.Parameter;

import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

public class BotResponseArgumentResolver implements BotArgumentResolver {
    @Override
    public boolean supportsParameter(Parameter parameter) {
        // Only the declared class counts, so a parameter typed as a supertype or subtype is not
        // matched here.
        return parameter.getType() == BotResponse.class;
    }

    @Override
    public Object resolveArgument(Parameter parameter, BotRequest botRequest, BotResponse botResponse) {
        // The same instance is handed to every such parameter, so whatever the handler adds to it
        // is what gets sent.
        return botResponse;
    }
}
