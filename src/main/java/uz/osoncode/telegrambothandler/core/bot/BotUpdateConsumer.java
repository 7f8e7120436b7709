/*
 * Carries one update through the bot. It wraps the update in a BotRequest, lets the dispatcher
 * fill a fresh BotResponse, then executes each collected Bot API method through the TelegramClient
 * in the order it was added. The long polling application and the webhook controller both feed
 * updates through this one consumer.
 */
package uz.osoncode.telegrambothandler.core.bot;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.telegram.telegrambots.longpolling.util.LongPollingSingleThreadUpdateConsumer;
import org.telegram.telegrambots.meta.api.methods.botapimethods.BotApiMethod;
import org.telegram.telegrambots.meta.api.objects.Update;
import org.telegram.telegrambots.meta.generics.TelegramClient;

import uz.osoncode.telegrambothandler.core.dispatcher.BotDispatcher;
import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

@Slf4j
@RequiredArgsConstructor
public class BotUpdateConsumer implements LongPollingSingleThreadUpdateConsumer {

    private final BotDispatcher botDispatcher;
    private final TelegramClient telegramClient;

    @Override
    public void consume(Update update) {
        // One failing update must not stop the updates after it.
        try {
            // A new response for every update, so replies to one update never mix with those of
            // another.
            BotResponse botResponse = new BotResponse();
            botDispatcher.dispatch(new BotRequest(update), botResponse);
            for (BotApiMethod<?> botApiMethod : botResponse.getBotApiMethods()) {
                // Sends synchronously, one call after another. If one call throws, the later
                // methods for this update are not sent.
                telegramClient.execute(botApiMethod);
            }
        } catch (Exception e) {
            // Failures are only logged, so the webhook request still returns normally and the
            // poller goes on to the next update.
            log.error("Failed to process update {}", update.getUpdateId(), e);
        }
    }
}
