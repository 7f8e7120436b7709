/*
 * Routes callback queries whose data equals one of the values to the method. A callback without
 * data, such as a game callback, never matches.
 */
package uz.osoncode.telegrambothandler.core.handler.callbackquery.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BotCallbackQuery {
    String[] value();
}
