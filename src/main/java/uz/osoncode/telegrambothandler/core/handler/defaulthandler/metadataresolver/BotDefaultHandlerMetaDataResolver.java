/*
 * Resolves the BotDefaultHandler annotation as a default resolver whose support check accepts
 * every request it is asked about.
 */
package uz.osoncode.telegrambothandler.core.handler.defaulthandler.metadataresolver;

import uz.osoncode.telegrambothandler.core.handler.defaulthandler.annotation.BotDefaultHandler;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataDefaultResolver;
import uz.osoncode.telegrambothandler.core.model.BotRequest;

public class BotDefaultHandlerMetaDataResolver implements BotMetaDataDefaultResolver<BotDefaultHandler> {
    @Override
    public Class<BotDefaultHandler> getAnnotationType() {
        return BotDefaultHandler.class;
    }

    @Override
    public boolean support(BotRequest botRequest, BotDefaultHandler annotation) {
        // Neither the request nor the annotation's contents are read, so the answer is
        // unconditionally true.
        return true;
    }
}
