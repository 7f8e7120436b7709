/*
 * Boots the library with the nested test application in webhook mode and checks routing end to
 * end. Updates are parsed from JSON templates and run through the real BotDispatcher. The texts of
 * the resulting SendMessages are compared, so each handler is recognised by its reply text.
 * TelegramClient is a Mockito mock, so nothing leaves the test and the webhook test can verify
 * what would have been sent. The state service puts chats 1 and 2 in states, and the last test
 * starts bare contexts to check property validation.
 */
package uz.osoncode.telegrambothandler.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.context.bean.override.mockito.MockitoBean;
import org.springframework.test.web.servlet.MockMvc;
import org.telegram.telegrambots.meta.api.methods.botapimethods.BotApiMethod;
import org.telegram.telegrambots.meta.api.methods.send.SendMessage;
import org.telegram.telegrambots.meta.api.objects.Update;
import org.telegram.telegrambots.meta.generics.TelegramClient;

import uz.osoncode.telegrambothandler.core.annotation.BotController;
import uz.osoncode.telegrambothandler.core.annotation.BotOrder;
import uz.osoncode.telegrambothandler.core.chatstate.BotChatState;
import uz.osoncode.telegrambothandler.core.chatstate.BotChatStateService;
import uz.osoncode.telegrambothandler.core.config.BotAutoConfiguration;
import uz.osoncode.telegrambothandler.core.dispatcher.BotDispatcher;
import uz.osoncode.telegrambothandler.core.exception.BotHandlerException;
import uz.osoncode.telegrambothandler.core.handler.BotHandlerRegistry;
import uz.osoncode.telegrambothandler.core.handler.callbackquery.annotation.BotCallbackQuery;
import uz.osoncode.telegrambothandler.core.handler.callbackquery.annotation.BotDefaultCallbackQuery;
import uz.osoncode.telegrambothandler.core.handler.defaulthandler.annotation.BotDefaultHandler;
import uz.osoncode.telegrambothandler.core.handler.message.replybutton.annotation.BotReplyButton;
import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.model.BotResponse;

@AutoConfigureMockMvc
@SpringBootTest(properties = {"telegram.bot.token=test", "telegram.bot.transport=WEBHOOK"})
class BotDispatchTest {

    // A text message from chat %d with text %s. The text is inserted without escaping, so it must
    // not contain quotes or backslashes.
    static final String TEXT = """
            {"update_id":1,"message":{"message_id":1,"date":1,"chat":{"id":%d,"type":"private"},"text":"%s"}}""";
    // A callback with data %s whose message is in chat 1, whose state is menu. The trailing
    // backslash joins both lines into one JSON line.
    static final String CALLBACK = """
            {"update_id":1,"callback_query":{"id":"1","chat_instance":"1","data":"%s",\
            "message":{"message_id":1,"date":1,"chat":{"id":1,"type":"private"}}}}""";

    @Autowired
    BotDispatcher botDispatcher;
    @Autowired
    MockMvc mockMvc;
    @MockitoBean
    TelegramClient telegramClient;

    // Runs the update through the dispatcher directly, bypassing the consumer, so handler
    // exceptions reach the test. Every reply is taken to be a SendMessage.
    List<String> dispatch(String json) throws Exception {
        BotResponse botResponse = new BotResponse();
        botDispatcher.dispatch(new BotRequest(new ObjectMapper().readValue(json, Update.class)), botResponse);
        return botResponse.getBotApiMethods().stream().map(method -> ((SendMessage) method).getText()).toList();
    }

    @Test
    void routesToHandlersByMatchOrderAndDefault() throws Exception {
        // fillResponse matches "hello" too, without an order.
        assertEquals(List.of("reply-button"), dispatch(TEXT.formatted(3, "hello")));
        // Matching is case-sensitive: "Hello" fits no button and falls to the default handler.
        assertEquals(List.of("default"), dispatch(TEXT.formatted(3, "Hello")));
        // The exact callback data "yes" wins over the default callback handler.
        assertEquals(List.of("callback-query"), dispatch(CALLBACK.formatted("yes")));
        // "no" has no handler of its own, so the default callback handler answers, not the general
        // default handler.
        assertEquals(List.of("default-callback-query"), dispatch(CALLBACK.formatted("no")));
        // A game callback has neither data nor a message, so getChat is null, yet it still reaches
        // the default callback handler.
        assertEquals(List.of("default-callback-query"), dispatch("""
                {"update_id":1,"callback_query":{"id":"1","chat_instance":"1","game_short_name":"g"}}"""));
        // "void" matches only fillResponse. Its reply "void " plus the text shows that BotRequest
        // and BotResponse are both injected into a void method.
        assertEquals(List.of("void void"), dispatch(TEXT.formatted(3, "void")));
    }

    @Test
    void methodChatStateReplacesClassChatState() throws Exception {
        // Chat 1 is in menu, the class-level state, so classState answers.
        assertEquals(List.of("class-state"), dispatch(TEXT.formatted(1, "state")));
        // Chat 2 is in edit, and methodState's own state replaces menu. So methodState matches and
        // classState does not.
        assertEquals(List.of("method-state"), dispatch(TEXT.formatted(2, "state")));
        // Chat 3 has no state, so both state handlers are skipped and "state" falls to the default
        // handler.
        assertEquals(List.of("default"), dispatch(TEXT.formatted(3, "state")));
        // The callback's message is in chat 1, so the class state applies to callbacks as well.
        assertEquals(List.of("class-state"), dispatch(CALLBACK.formatted("state")));
        // Without a message there is no chat and no state, so the state-limited callback handler
        // cannot match.
        assertEquals(List.of("default-callback-query"), dispatch("""
                {"update_id":1,"callback_query":{"id":"1","chat_instance":"1","data":"state"}}"""));
    }

    @Test
    void failuresReachTheCaller() {
        // The handler's IllegalStateException comes out wrapped in BotHandlerException.
        assertThrows(BotHandlerException.class, () -> dispatch(TEXT.formatted(3, "fail")));
        // A registry with no handlers lacks even a fallback, so dispatch throws
        // IllegalStateException instead of returning no replies.
        BotDispatcher empty = new BotDispatcher(new BotHandlerRegistry());
        assertThrows(IllegalStateException.class, () -> empty.dispatch(new BotRequest(new Update()), new BotResponse()));
    }

    @Test
    void webhookSendsTheReply() throws Exception {
        // Goes through the real controller and consumer; only TelegramClient is mocked.
        mockMvc.perform(post("/webhook").contentType(MediaType.APPLICATION_JSON).content(TEXT.formatted(3, "hello")))
                .andExpect(status().isOk());
        // verify compares by equals. reply() always targets chat "1", whatever chat the update
        // came from, here 3.
        verify(telegramClient).execute(new SendMessage("1", "reply-button"));
    }

    @Test
    void startupRefusesInvalidProperties() {
        ApplicationContextRunner runner =
                new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(BotAutoConfiguration.class));
        // A blank token stops the context, and the root cause carries the validation message.
        runner.withPropertyValues("telegram.bot.token= ", "telegram.bot.transport=WEBHOOK").run(context ->
                assertThat(context).getFailure().rootCause().hasMessageContaining("telegram.bot.token must not be blank"));
        // Leaving out the transport property also stops startup.
        runner.withPropertyValues("telegram.bot.token=test").run(context ->
                assertThat(context).getFailure().rootCause().hasMessageContaining("telegram.bot.transport must not be null"));
    }

    // All test replies go to chat 1, so the tests compare only the texts.
    static List<BotApiMethod<?>> reply(String text) {
        return List.of(new SendMessage("1", text));
    }

    /** Chat 1 is in state "menu", chat 2 in "edit", any other chat in none. */
    @SpringBootApplication
    @Import({TestBotController.class, TestChatStateController.class})
    static class TestBotApplication {

        @Bean
        BotChatStateService botChatStateService() {
            // The Map.get method reference implements getState. Chats other than 1 and 2 get null,
            // meaning no state.
            return Map.of(1L, "menu", 2L, "edit")::get;
        }
    }

    @BotController
    public static class TestBotController {

        @BotOrder(1)
        @BotReplyButton("hello")
        public List<BotApiMethod<?>> replyButton() {
            return reply("reply-button");
        }

        @BotCallbackQuery("yes")
        public List<BotApiMethod<?>> callbackQuery() {
            return reply("callback-query");
        }

        @BotDefaultCallbackQuery
        public List<BotApiMethod<?>> defaultCallbackQuery() {
            return reply("default-callback-query");
        }

        @BotDefaultHandler
        public List<BotApiMethod<?>> defaultHandler() {
            return reply("default");
        }

        /**
         * It has no order, so for "hello" it loses to replyButton and only "void" reaches it. Its
         * reply never shows up for "hello", so only one handler runs per update.
         */
        @BotReplyButton({"void", "hello"})
        public void fillResponse(BotRequest botRequest, BotResponse botResponse) {
            botResponse.addBotApiMethods(reply("void " + botRequest.getUpdate().getMessage().getText()));
        }

        /**
         * Its exception must reach the caller wrapped rather than be swallowed by dispatch.
         */
        @BotReplyButton("fail")
        public void fail() {
            throw new IllegalStateException("boom");
        }
    }

    @BotController
    @BotChatState("menu")
    public static class TestChatStateController {

        /**
         * Inherits the class state menu. One method can carry both a reply button and a callback
         * annotation.
         */
        @BotReplyButton("state")
        @BotCallbackQuery("state")
        public List<BotApiMethod<?>> classState() {
            return reply("class-state");
        }

        /**
         * Its own edit state replaces the class's menu rather than adding to it, so chat 1 never
         * reaches this method.
         */
        @BotChatState("edit")
        @BotReplyButton("state")
        public List<BotApiMethod<?>> methodState() {
            return reply("method-state");
        }
    }
}
