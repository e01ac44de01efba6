// Stand-in for the engine framework's log factory: hands on to SLF4J.
package leap.lang.logging;

import org.slf4j.LoggerFactory;

public final class LogFactory {

    public static Log get(Class<?> type) {
        return new Log(LoggerFactory.getLogger(type));
    }

    private LogFactory() {
    }
}
