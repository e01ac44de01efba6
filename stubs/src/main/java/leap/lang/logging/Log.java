// Stand-in for the engine framework's logger: hands on to SLF4J.
package leap.lang.logging;

import org.slf4j.Logger;

public class Log {

    protected final Logger logger;

    public Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    public void debug(Throwable e) {
        logger.debug(e.getMessage(), e);
    }

    public void debug(String message, Throwable e) {
        logger.debug(message, e);
    }
}
