/*
 * Collects the Bot API methods one dispatch produces, in insertion order. The consumer executes
 * them only after dispatch returns.
 */
package uz.osoncode.telegrambothandler.core.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;

import org.telegram.telegrambots.meta.api.methods.botapimethods.BotApiMethod;

@Getter
public class BotResponse {
    private final List<BotApiMethod<?>> botApiMethods = new ArrayList<>();

    public void addBotApiMethods(Collection<? extends BotApiMethod<?>> methods) {
        // Appends without removing duplicates and can be called repeatedly. A null collection
        // makes addAll throw NullPointerException.
        botApiMethods.addAll(methods);
    }
}
