/*
 * Wraps one Telegram Update for handlers and resolvers, and adds getChat to find the chat the
 * update belongs to.
 */
package uz.osoncode.telegrambothandler.core.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.telegram.telegrambots.meta.api.objects.Update;
import org.telegram.telegrambots.meta.api.objects.chat.Chat;

@Getter
@RequiredArgsConstructor
public class BotRequest {
    private final Update update;

    /** The chat of the message or of the callback query's message, else null. */
    public Chat getChat() {
        if (update.hasMessage()) {
            return update.getMessage().getChat();
        }
        // A callback query can lack its message, as callbacks from inline mode messages do, so the
        // message is checked before its chat is read.
        if (update.hasCallbackQuery() && update.getCallbackQuery().getMessage() != null) {
            return update.getCallbackQuery().getMessage().getChat();
        }
        // Null also comes back for other kinds of updates. No chat state can then be looked up,
        // and the tests show such a callback falling to the default callback handler.
        return null;
    }
}
