/*
 * Builds the argument array for one handler invocation by asking the configured resolvers about
 * each declared parameter in turn.
 */
package uz.osoncode.telegrambothandler.core.argumentresolver;

import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

@RequiredArgsConstructor
public class BotArgumentResolverFactory {
    private final List<BotArgumentResolver> argumentResolvers;

    public Object[] resolveArguments(Parameter[] parameters, BotRequest botRequest, BotResponse botResponse) {
        // For each parameter, the first resolver in list order that supports it wins, so list
        // order decides overlaps. A parameter that no resolver claims throws
        // IllegalStateException. A method without parameters gets an empty array.
        return Arrays.stream(parameters)
                .map(parameter -> argumentResolvers.stream()
                        .filter(resolver -> resolver.supportsParameter(parameter))
                        .findFirst()
                        .orElseThrow(() -> new IllegalStateException("Unsupported parameter: " + parameter))
                        .resolveArgument(parameter, botRequest, botResponse))
                .toArray();
    }
}
