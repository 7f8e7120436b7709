/*
 * Matches an update against one kind of handler annotation. getAnnotationType names the annotation
 * read from a method, and support tests an update against it.
 */
package uz.osoncode.telegrambothandler.core.handler.metadataresolver;

import java.lang.annotation.Annotation;

import uz.osoncode.telegrambothandler.core.model.BotRequest;

public interface BotMetaDataResolver<T extends Annotation> {

    Class<T> getAnnotationType();

    boolean support(BotRequest botRequest, T annotation);
}
