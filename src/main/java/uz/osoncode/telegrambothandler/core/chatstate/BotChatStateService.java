/*
 * Looks up a chat's current state by chat id, where null means no state.
 */
package uz.osoncode.telegrambothandler.core.chatstate;

/** Implemented by the application; @BotChatState is ignored when it has none. */
public interface BotChatStateService {
    String getState(Long chatId);
}
