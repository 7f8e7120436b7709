/*
 * A routable handler. supports tells whether it takes an update, handle fills the response, and
 * the natural ordering ranks handlers by getOrder.
 */
package uz.osoncode.telegrambothandler.core.handler;

import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

public interface BotHandler extends Comparable<BotHandler> {

    boolean supports(BotRequest botRequest);

    void handle(BotRequest botRequest, BotResponse botResponse);

    int getOrder();

    /** Lower order first. */
    @Override
    default int compareTo(BotHandler other) {
        // Uses Integer.compare rather than subtraction, which could overflow for orders far apart,
        // such as Integer.MIN_VALUE against 1.
        return Integer.compare(getOrder(), other.getOrder());
    }
}
