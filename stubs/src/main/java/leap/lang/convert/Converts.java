// Stand-in for the engine framework's value converter: hands on to Spring's conversion service.
package leap.lang.convert;

import org.springframework.core.convert.support.DefaultConversionService;

public final class Converts {

    /**
     * Null stays null; a value that can't be converted throws.
     */
    public static <T> T convert(Object value, Class<T> targetType) {
        return DefaultConversionService.getSharedInstance().convert(value, targetType);
    }

    private Converts() {
    }
}
