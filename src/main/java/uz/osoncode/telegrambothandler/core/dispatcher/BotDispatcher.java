/*
 * Routes each incoming request to exactly one handler taken from the registry. Specific handlers
 * are tried first, in the registry's sorted order, and default handlers act only as a fallback
 * when none of them accepts the request.
 */
package uz.osoncode.telegrambothandler.core.dispatcher;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import uz.osoncode.telegrambothandler.core.handler.BotHandler;
import uz.osoncode.telegrambothandler.core.handler.BotHandlerRegistry;
import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

@Slf4j
@RequiredArgsConstructor
public final class BotDispatcher {

    private final BotHandlerRegistry botHandlerRegistry;

    public void dispatch(BotRequest botRequest, BotResponse botResponse) {
        // The first supporting handler wins and later ones are never consulted. The default list
        // is searched only when the main list has no match, and an IllegalStateException that
        // names the update is thrown if neither list matches.
        BotHandler handler = botHandlerRegistry.getBotHandlers().stream()
                .filter(botHandler -> botHandler.supports(botRequest))
                .findFirst()
                .orElseGet(
                        () -> botHandlerRegistry.getDefaultHandlers().stream()
                                .filter(botHandler -> botHandler.supports(botRequest))
                                .findFirst()
                                .orElseThrow(
                                        () ->
                                                new IllegalStateException(
                                                        "No handler found for update: "
                                                                + botRequest.getUpdate())));
        // Exceptions from the chosen handler are not caught here and reach the caller unchanged.
        handler.handle(botRequest, botResponse);
    }
}
