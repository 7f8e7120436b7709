/*
 * An unchecked wrapper for a handler's failure, keeping the original exception as its cause.
 */
package uz.osoncode.telegrambothandler.core.exception;

public class BotHandlerException extends RuntimeException {
    public BotHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
