// A stand-in for the analytics server, for running and testing the client here: not the real server.
package stub;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * Serves the REST API under /orca-streams-rest and the realtime WebSocket at /realtime, over TLS,
 * from the data in stub-data.json. Every REST call but the login needs a valid token.
 */
@SpringBootApplication
@EnableWebSocket
public class StubServerApplication implements WebMvcConfigurer, WebSocketConfigurer {

    @Autowired
    private StubStore store;

    @Autowired
    private StubRealtimeHandler realtimeHandler;

    /**
     * Its settings are in stub.properties, so that the client's application.properties, on the
     * same class path in the client's tests, is not read.
     */
    public static ConfigurableApplicationContext start(String... args) {
        return new SpringApplicationBuilder(StubServerApplication.class).properties("spring.config.name=stub").run(args);
    }

    public static void main(String[] args) {
        start(args);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
                if (store.isValidToken(request.getHeader(HttpHeaders.AUTHORIZATION))) {
                    return true;
                }
                response.sendError(HttpStatus.UNAUTHORIZED.value(), "Missing, unknown or expired token");
                return false;
            }
        }).addPathPatterns("/orca-streams-rest/**").excludePathPatterns("/orca-streams-rest/users/login");
    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        registry.addHandler(realtimeHandler, StubRealtimeHandler.PATH);
    }
}
