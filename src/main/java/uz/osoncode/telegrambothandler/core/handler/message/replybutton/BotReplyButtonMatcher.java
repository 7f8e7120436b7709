/*
 * Decides whether a message's text is one of the labels given in a @BotReplyButton.
 */
package uz.osoncode.telegrambothandler.core.handler.message.replybutton;

import java.util.Arrays;

import uz.osoncode.telegrambothandler.core.model.BotRequest;

public class BotReplyButtonMatcher {

    /** A reply keyboard button sends its label as the message text. */
    public boolean matches(String[] values, BotRequest botRequest) {
        // Comparison uses String.equals, so it is case-sensitive: "Hello" does not match "hello".
        // A message without text gives null, which matches no label.
        return Arrays.asList(values).contains(botRequest.getUpdate().getMessage().getText());
    }
}
