/*
 * Holds two injected resolver lists, one of specific resolvers and one of default resolvers, and
 * exposes them through generated getters without doing any lookup itself.
 */
package uz.osoncode.telegrambothandler.core.handler.metadataresolver;

import java.lang.annotation.Annotation;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public class BotMetaDataResolverFactory {
    private final List<BotMetaDataSpecResolver<? extends Annotation>> specResolvers;
    private final List<BotMetaDataDefaultResolver<? extends Annotation>> defaultResolvers;

}
