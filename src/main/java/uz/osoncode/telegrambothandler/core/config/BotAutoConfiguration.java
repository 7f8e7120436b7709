/*
 * Wires the bot library into a Spring Boot application. It binds BotProperties and imports the
 * handler registry, loader, dispatcher, update consumer and webhook controller. It also defines
 * the strategy lists the dispatch pipeline consults: metadata resolvers that decide which
 * annotated method matches an update, return type handlers and argument resolvers. It builds the
 * TelegramClient from the token and a TelegramUrl that telegram.api.* properties can change. With
 * LONG_POLLING, a nested configuration registers the consumer with a polling application once the
 * application is ready. With WEBHOOK, the imported controller receives updates instead.
 */
package uz.osoncode.telegrambothandler.core.config;

import java.util.List;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.telegram.telegrambots.client.okhttp.OkHttpTelegramClient;
import org.telegram.telegrambots.longpolling.TelegramBotsLongPollingApplication;
import org.telegram.telegrambots.longpolling.util.DefaultGetUpdatesGenerator;
import org.telegram.telegrambots.meta.TelegramUrl;
import org.telegram.telegrambots.meta.exceptions.TelegramApiException;
import org.telegram.telegrambots.meta.generics.TelegramClient;

import uz.osoncode.telegrambothandler.core.argumentresolver.BotArgumentResolverFactory;
import uz.osoncode.telegrambothandler.core.argumentresolver.BotRequestArgumentResolver;
import uz.osoncode.telegrambothandler.core.argumentresolver.BotResponseArgumentResolver;
import uz.osoncode.telegrambothandler.core.bot.BotProperties;
import uz.osoncode.telegrambothandler.core.bot.BotUpdateConsumer;
import uz.osoncode.telegrambothandler.core.bot.BotWebhookController;
import uz.osoncode.telegrambothandler.core.dispatcher.BotDispatcher;
import uz.osoncode.telegrambothandler.core.handler.BotHandlerLoader;
import uz.osoncode.telegrambothandler.core.handler.BotHandlerRegistry;
import uz.osoncode.telegrambothandler.core.handler.callbackquery.metadataresolver.BotCallbackQueryMetaDataResolver;
import uz.osoncode.telegrambothandler.core.handler.callbackquery.metadataresolver.BotDefaultCallbackQueryMetaDataResolver;
import uz.osoncode.telegrambothandler.core.handler.defaulthandler.metadataresolver.BotDefaultHandlerMetaDataResolver;
import uz.osoncode.telegrambothandler.core.handler.message.replybutton.BotReplyButtonMatcher;
import uz.osoncode.telegrambothandler.core.handler.message.replybutton.metadataresolver.BotReplyButtonMetaDataResolver;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataResolverFactory;
import uz.osoncode.telegrambothandler.core.returntypehandler.BotBotApiMethodsReturnHandler;
import uz.osoncode.telegrambothandler.core.returntypehandler.BotReturnTypeHandlerFactory;
import uz.osoncode.telegrambothandler.core.returntypehandler.BotVoidReturnHandler;

@AutoConfiguration
@EnableConfigurationProperties(BotProperties.class)
@Import({BotHandlerRegistry.class, BotDispatcher.class, BotReplyButtonMatcher.class, BotHandlerLoader.class,
        BotUpdateConsumer.class, BotWebhookController.class})
public class BotAutoConfiguration {

    /** Default callback handlers come before the catch-all of the same order in one controller. */
    @Bean
    public BotMetaDataResolverFactory botMetaDataResolverFactory(BotReplyButtonMatcher botReplyButtonMatcher) {
        // The first list holds resolvers for specific matches, callback data and reply button
        // text. The second holds fallbacks. In the tests a specific match always beats a fallback,
        // so callback "yes" reaches its own handler and "no" reaches the default callback handler
        // rather than the general default handler.
        return new BotMetaDataResolverFactory(
                List.of(new BotCallbackQueryMetaDataResolver(), new BotReplyButtonMetaDataResolver(botReplyButtonMatcher)),
                List.of(new BotDefaultCallbackQueryMetaDataResolver(), new BotDefaultHandlerMetaDataResolver()));
    }

    @Bean
    public BotReturnTypeHandlerFactory botReturnTypeHandlerFactory() {
        // The factory takes the first handler in this list whose supportsReturnType accepts a
        // method. A method whose return type neither accepts is refused with
        // IllegalStateException.
        return new BotReturnTypeHandlerFactory(
                List.of(new BotVoidReturnHandler(), new BotBotApiMethodsReturnHandler()));
    }

    @Bean
    public BotArgumentResolverFactory botArgumentResolverFactory() {
        // Handler methods can therefore declare only BotRequest and BotResponse parameters, in any
        // order, or none at all. Any other parameter type makes resolveArguments throw.
        return new BotArgumentResolverFactory(
                List.of(new BotRequestArgumentResolver(), new BotResponseArgumentResolver()));
    }

    /** A new object, so that binding never changes the shared TelegramUrl.DEFAULT_URL. */
    @Bean
    @ConfigurationProperties(prefix = "telegram.api")
    public TelegramUrl telegramUrl() {
        // Defaults to the public Bot API over HTTPS on port 443. Binding then overwrites schema,
        // host and port from telegram.api.*, as the long polling test does to reach its loopback
        // server.
        return new TelegramUrl("https", "api.telegram.org", 443, false);
    }

    @Bean
    public TelegramClient telegramClient(BotProperties botProperties, TelegramUrl telegramUrl) {
        // The client and the poller share this one TelegramUrl bean, so an overridden host serves
        // both sending and getUpdates.
        return new OkHttpTelegramClient(botProperties.token(), telegramUrl);
    }

    // Exists only for LONG_POLLING. With WEBHOOK, no polling application is created and nothing
    // calls getUpdates.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnProperty(name = "telegram.bot.transport", havingValue = "LONG_POLLING")
    static class BotLongPollingConfiguration {

        @Bean
        public TelegramBotsLongPollingApplication telegramBotsLongPollingApplication() {
            // Starts with no bots; the ready listener below is what registers one.
            return new TelegramBotsLongPollingApplication();
        }

        /** Ready comes after BotHandlerLoader has run, so no update meets an empty registry. */
        @Bean
        public ApplicationListener<ApplicationReadyEvent> botLongPollingStarter(
                TelegramBotsLongPollingApplication application,
                BotProperties botProperties,
                TelegramUrl telegramUrl,
                BotUpdateConsumer botUpdateConsumer) {
            return event -> {
                try {
                    // DefaultGetUpdatesGenerator builds each getUpdates request, and the supplier
                    // hands the bound TelegramUrl to every poll. The single-thread consumer then
                    // handles the fetched updates one at a time.
                    application.registerBot(
                            botProperties.token(), () -> telegramUrl, new DefaultGetUpdatesGenerator(), botUpdateConsumer);
                } catch (TelegramApiException e) {
                    // Rethrown unchecked so that a failed registration ends application startup
                    // instead of leaving a bot that never polls.
                    throw new IllegalStateException("Failed to start long polling", e);
                }
            };
        }
    }
}
