/*
 * Marks a class whose methods are bot handlers. The @Component meta-annotation also makes the
 * class a Spring bean that component scanning picks up.
 */
package uz.osoncode.telegrambothandler.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Component
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BotController {}
