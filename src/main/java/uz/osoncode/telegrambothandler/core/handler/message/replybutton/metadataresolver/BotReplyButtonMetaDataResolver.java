/*
 * Decides whether a handler marked with BotReplyButton applies to a request, passing only text
 * messages, together with the annotation's value, on to the injected matcher.
 */
package uz.osoncode.telegrambothandler.core.handler.message.replybutton.metadataresolver;

import lombok.RequiredArgsConstructor;

import uz.osoncode.telegrambothandler.core.handler.message.replybutton.BotReplyButtonMatcher;
import uz.osoncode.telegrambothandler.core.handler.message.replybutton.annotation.BotReplyButton;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataSpecResolver;
import uz.osoncode.telegrambothandler.core.model.BotRequest;

@RequiredArgsConstructor
public class BotReplyButtonMetaDataResolver implements BotMetaDataSpecResolver<BotReplyButton> {
    private final BotReplyButtonMatcher matcher;

    @Override
    public Class<BotReplyButton> getAnnotationType() {
        return BotReplyButton.class;
    }

    @Override
    public boolean support(BotRequest botRequest, BotReplyButton annotation) {
        // Updates without a message, or messages without text, return false before the matcher
        // runs, so the matcher only ever sees text messages.
        if (botRequest.getUpdate().hasMessage() && botRequest.getUpdate().getMessage().hasText()) {
            return matcher.matches(annotation.value(), botRequest);
        }
        return false;
    }
}
