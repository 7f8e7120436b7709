/*
 * Matches callback-query updates whose data equals one of the strings listed on the annotation.
 * Requests that are not callback queries never match.
 */
package uz.osoncode.telegrambothandler.core.handler.callbackquery.metadataresolver;

import uz.osoncode.telegrambothandler.core.handler.callbackquery.annotation.BotCallbackQuery;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataSpecResolver;
import uz.osoncode.telegrambothandler.core.model.BotRequest;

public class BotCallbackQueryMetaDataResolver implements BotMetaDataSpecResolver<BotCallbackQuery> {

    @Override
    public Class<BotCallbackQuery> getAnnotationType() {
        return BotCallbackQuery.class;
    }

    @Override
    public boolean support(BotRequest botRequest, BotCallbackQuery annotation) {
        // This guard makes the getCallbackQuery call below safe for updates of other kinds.
        if (!botRequest.getUpdate().hasCallbackQuery()) {
            return false;
        }
        String messageData = botRequest.getUpdate().getCallbackQuery().getData();

        // Comparison is exact and case-sensitive, and a null data value matches nothing. For
        // example, with values {"yes","no"}, "no" matches but "No" does not, and an empty value
        // list never matches.
        for (String text : annotation.value()) {
            if (text.equals(messageData)) {
                return true;
            }
        }
        return false;
    }
}
