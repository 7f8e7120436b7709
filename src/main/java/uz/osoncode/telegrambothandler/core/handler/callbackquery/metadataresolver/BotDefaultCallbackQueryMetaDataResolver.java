/*
 * Accepts any callback-query update regardless of its data, so controllers can declare a catch-all
 * callback handler that runs when no specific one matches.
 */
package uz.osoncode.telegrambothandler.core.handler.callbackquery.metadataresolver;

import uz.osoncode.telegrambothandler.core.handler.callbackquery.annotation.BotDefaultCallbackQuery;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataDefaultResolver;
import uz.osoncode.telegrambothandler.core.model.BotRequest;

public class BotDefaultCallbackQueryMetaDataResolver implements BotMetaDataDefaultResolver<BotDefaultCallbackQuery> {

    @Override
    public Class<BotDefaultCallbackQuery> getAnnotationType() {
        return BotDefaultCallbackQuery.class;
    }

    @Override
    public boolean support(BotRequest botRequest, BotDefaultCallbackQuery annotation) {
        // The annotation carries nothing that is checked. Only the presence of a callback query
        // decides the result.
        return botRequest.getUpdate().hasCallbackQuery();
    }
}
