/*
 * An example bot in which each handler replies with its own name and what it received. The
 * controller is also the application's BotChatStateService bean. start records "started" for the
 * chat in an in-memory map, and getState reads it back. So the "like" callback reaches like only
 * after Start was pressed in that chat. Other callbacks go to otherCallback, and all remaining
 * updates go to fallback.
 */
package uz.osoncode.example;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.telegram.telegrambots.meta.api.methods.botapimethods.BotApiMethod;
import org.telegram.telegrambots.meta.api.methods.send.SendMessage;

import uz.osoncode.telegrambothandler.core.annotation.BotController;
import uz.osoncode.telegrambothandler.core.annotation.BotOrder;
import uz.osoncode.telegrambothandler.core.chatstate.BotChatState;
import uz.osoncode.telegrambothandler.core.chatstate.BotChatStateService;
import uz.osoncode.telegrambothandler.core.handler.callbackquery.annotation.BotCallbackQuery;
import uz.osoncode.telegrambothandler.core.handler.callbackquery.annotation.BotDefaultCallbackQuery;
import uz.osoncode.telegrambothandler.core.handler.defaulthandler.annotation.BotDefaultHandler;
import uz.osoncode.telegrambothandler.core.handler.message.replybutton.annotation.BotReplyButton;
import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

/** Each reply names the handler that answered and what it got. */
@BotController
public class ExampleBotController implements BotChatStateService {

    /**
     * Maps a chat id to its state. It is concurrent because webhook requests can deliver updates
     * on several threads at once. It lives only in memory, so every chat loses its state on
     * restart.
     */
    private final Map<Long, String> states = new ConcurrentHashMap<>();

    @Override
    public String getState(Long chatId) {
        // Returns null for a chat that never pressed Start. Null matches no @BotChatState value,
        // so such chats are treated as having no state.
        return states.get(chatId);
    }

    @BotOrder(1)
    @BotReplyButton("Start")
    public List<BotApiMethod<?>> start(BotRequest botRequest) {
        // A reply button press arrives as a message, so getChat() has a chat here. Pressing Start
        // again just writes "started" once more.
        states.put(botRequest.getChat().getId(), "started");
        return reply(botRequest, "start got: Start; state is now started");
    }

    /** Before Start, "like" goes to otherCallback. */
    @BotChatState("started")
    @BotCallbackQuery("like")
    public void like(BotRequest botRequest, BotResponse botResponse) {
        // A void handler returns nothing, so it adds its replies to the shared BotResponse itself.
        botResponse.addBotApiMethods(reply(botRequest, "like got: like"));
    }

    @BotDefaultCallbackQuery
    public List<BotApiMethod<?>> otherCallback(BotRequest botRequest) {
        // getData() is null for a callback without data, such as a game callback, and the text
        // then ends in "null" through string concatenation.
        return reply(botRequest, "otherCallback got: " + botRequest.getUpdate().getCallbackQuery().getData());
    }

    @BotDefaultHandler
    public List<BotApiMethod<?>> fallback(BotRequest botRequest) {
        // For the text "hi" the reply reads "fallback got: hi".
        return reply(botRequest, "fallback got: " + botRequest.getUpdate().getMessage().getText());
    }

    private static List<BotApiMethod<?>> reply(BotRequest botRequest, String text) {
        // Answers in the chat the update came from. SendMessage takes the chat id as a string, so
        // the Long is converted.
        return List.of(new SendMessage(botRequest.getChat().getId().toString(), text));
    }
}
