/*
 * Runs once at application startup to turn annotated public methods of every controller bean into
 * handlers and fill the registry. For each bean and each resolver, matching methods become
 * BotMethodHandler instances whose support check combines the resolver's annotation test with an
 * optional chat-state filter. Methods annotated for spec resolvers go into the main list, and
 * those annotated for default resolvers go into the default list.
 */
package uz.osoncode.telegrambothandler.core.handler;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;

import org.springframework.aop.support.AopUtils;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;

import uz.osoncode.telegrambothandler.core.annotation.BotController;
import uz.osoncode.telegrambothandler.core.annotation.BotOrder;
import uz.osoncode.telegrambothandler.core.argumentresolver.BotArgumentResolverFactory;
import uz.osoncode.telegrambothandler.core.chatstate.BotChatState;
import uz.osoncode.telegrambothandler.core.chatstate.BotChatStateService;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataDefaultResolver;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataResolver;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataResolverFactory;
import uz.osoncode.telegrambothandler.core.handler.metadataresolver.BotMetaDataSpecResolver;
import uz.osoncode.telegrambothandler.core.model.BotRequest;
import uz.osoncode.telegrambothandler.core.returntypehandler.BotReturnTypeHandlerFactory;

@RequiredArgsConstructor
public class BotHandlerLoader implements ApplicationRunner {

    private final ApplicationContext applicationContext;
    /**
     * This dependency is optional, so when no chat-state service bean exists, chat-state
     * annotations have no effect on matching.
     */
    private final Optional<BotChatStateService> chatStateService;
    private final BotArgumentResolverFactory botArgumentResolverFactory;
    private final BotHandlerRegistry botHandlerRegistry;
    private final BotReturnTypeHandlerFactory botReturnTypeHandlerFactory;
    private final BotMetaDataResolverFactory botMetaDataResolverFactory;

    @Override
    public void run(ApplicationArguments args) {
        final BotChatStateService botChatStateService = this.chatStateService.orElse(null);

        applicationContext
                .getBeansWithAnnotation(BotController.class)
                .forEach(
                        (beanName, bean) -> {
                            // The class behind any AOP proxy is used so that annotations declared
                            // on the real class are found.
                            Class<?> targetClass = AopUtils.getTargetClass(bean);
                            // A class-level chat state serves as a fallback for any method that
                            // declares none of its own.
                            BotChatState classChatState =
                                    AnnotationUtils.findAnnotation(
                                            targetClass, BotChatState.class);
                            // getMethods returns only public methods, including inherited ones. A
                            // method carrying annotations for several resolvers is registered once
                            // per resolver.
                            for (BotMetaDataSpecResolver<?> resolver :
                                    botMetaDataResolverFactory.getSpecResolvers()) {
                                Arrays.stream(targetClass.getMethods())
                                        .filter(
                                                m ->
                                                        m.isAnnotationPresent(
                                                                resolver.getAnnotationType()))
                                        .forEach(
                                                m ->
                                                        registerHandler(
                                                                m,
                                                                bean,
                                                                resolver,
                                                                classChatState,
                                                                botChatStateService,
                                                                botHandlerRegistry::register));
                            }
                            // This loop is the same scan as above, but its results land in the
                            // default list that the dispatcher consults only after the main list
                            // fails.
                            for (BotMetaDataDefaultResolver<?> resolver :
                                    botMetaDataResolverFactory.getDefaultResolvers()) {
                                Arrays.stream(targetClass.getMethods())
                                        .filter(
                                                m ->
                                                        m.isAnnotationPresent(
                                                                resolver.getAnnotationType()))
                                        .forEach(
                                                m ->
                                                        registerHandler(
                                                                m,
                                                                bean,
                                                                resolver,
                                                                classChatState,
                                                                botChatStateService,
                                                                botHandlerRegistry
                                                                        ::registerDefault));
                            }
                        });
    }

    /**
     * Builds one handler for a method and resolver pair and hands it to the given registrar, which
     * decides whether it goes into the main list or the default list.
     */
    private <T extends Annotation> void registerHandler(
            Method method,
            Object bean,
            BotMetaDataResolver<T> resolver,
            BotChatState classChatState,
            BotChatStateService botChatStateService,
            Consumer<BotHandler> registrar) {
        // The annotation is read once at registration and captured by the predicate, so each
        // request reuses the same annotation values.
        final T annotation = method.getAnnotation(resolver.getAnnotationType());
        final BotChatState methodChatState =
                AnnotationUtils.findAnnotation(method, BotChatState.class);
        // A method-level chat state replaces the class-level one entirely rather than merging with
        // it.
        final BotChatState effectiveChatState =
                methodChatState != null ? methodChatState : classChatState;
        // Methods without BotOrder get Integer.MAX_VALUE as their order value, which is later used
        // when the registry sorts its lists.
        final int order =
                method.isAnnotationPresent(BotOrder.class)
                        ? method.getAnnotation(BotOrder.class).value()
                        : Integer.MAX_VALUE;
        registrar.accept(
                new BotMethodHandler(
                        method,
                        bean,
                        botArgumentResolverFactory,
                        botRequest -> {
                            // The resolver's annotation test runs first, so the chat-state lookup
                            // happens only for requests that already match.
                            if (!resolver.support(botRequest, annotation)) return false;
                            // The state filter applies only when both a chat state and the service
                            // are present; otherwise any request that passes the resolver test is
                            // accepted.
                            if (Objects.nonNull(effectiveChatState)
                                    && Objects.nonNull(botChatStateService)) {
                            // Set.of throws if the declared states contain duplicates. Because
                            // this line runs inside the predicate, such a throw occurs at match
                            // time, not at startup.
                            var states = Set.of(effectiveChatState.value());
                            // An empty state list disables the filter, and control falls through
                            // to accept the request.
                            if (!states.isEmpty()) {
                                // Requests without a chat cannot have a state, so they are
                                // rejected whenever a filter is active.
                                if (botRequest.getChat() == null) return false;
                                var currentState =
                                        botChatStateService.getState(botRequest.getChat().getId());
                                // The state is fetched on every test. For example, with states
                                // {"A","B"}, a current state of "B" matches, while a null or "C"
                                // state does not.
                                return currentState != null && states.contains(currentState);
                            }}
                            return true;
                        },
                        botReturnTypeHandlerFactory,
                        order));
    }
}
