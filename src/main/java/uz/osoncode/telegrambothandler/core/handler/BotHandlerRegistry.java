/*
 * Keeps the main and default handler lists that the loader fills and the dispatcher reads. Each
 * list is re-sorted after every insertion.
 */
package uz.osoncode.telegrambothandler.core.handler;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class BotHandlerRegistry {
    private final List<BotHandler> botHandlers = new ArrayList<>();
    private final List<BotHandler> defaultHandlers = new ArrayList<>();

    public void register(BotHandler botHandler) {
        register(botHandler, botHandlers);
    }

    public void registerDefault(BotHandler botHandler) {
        register(botHandler, defaultHandlers);
    }

    private void register(BotHandler botHandler, List<BotHandler> handlerList) {
        handlerList.add(botHandler);
        // Sorting after each add keeps the list ordered at all times. List.sort is stable, so
        // handlers that compare equal stay in registration order.
        handlerList.sort(BotHandler::compareTo);
    }
}
