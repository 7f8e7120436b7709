/*
 * Accepts the updates the Bot API pushes as JSON to POST /webhook and hands them to the same
 * consumer that long polling uses. It exists only when telegram.bot.transport is WEBHOOK.
 */
package uz.osoncode.telegrambothandler.core.bot;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.telegram.telegrambots.meta.api.objects.Update;

@RestController
@ConditionalOnProperty(name = "telegram.bot.transport", havingValue = "WEBHOOK")
@RequiredArgsConstructor
public class BotWebhookController {

    private final BotUpdateConsumer botUpdateConsumer;

    @PostMapping("/webhook")
    public void onUpdate(@RequestBody Update update) {
        // Replies leave through TelegramClient calls rather than in the HTTP response, which is
        // always empty.
        botUpdateConsumer.consume(update);
    }
}
