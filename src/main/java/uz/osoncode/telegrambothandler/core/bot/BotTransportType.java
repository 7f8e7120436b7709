/*
 * These are the values of telegram.bot.transport: poll the Bot API for updates, or receive them on
 * /webhook.
 */
package uz.osoncode.telegrambothandler.core.bot;

public enum BotTransportType {
    LONG_POLLING,
    WEBHOOK
}
