/*
 * Binds the token and transport settings under the telegram.bot prefix, and validation rejects
 * startup when the token is blank or the transport is absent.
 */
package uz.osoncode.telegrambothandler.core.bot;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "telegram.bot")
public record BotProperties(
    @NotBlank(message = "telegram.bot.token must not be blank") String token,
    @NotNull(message = "telegram.bot.transport must not be null") BotTransportType transport) {}
