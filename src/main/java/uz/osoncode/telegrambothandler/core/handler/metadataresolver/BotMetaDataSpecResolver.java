/*
 * Marks resolvers for specific annotations, such as callback data or reply button labels.
 */
package uz.osoncode.telegrambothandler.core.handler.metadataresolver;

import java.lang.annotation.Annotation;

public interface BotMetaDataSpecResolver<T extends Annotation> extends BotMetaDataResolver<T> {}
