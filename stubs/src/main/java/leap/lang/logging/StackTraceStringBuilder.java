// Stand-in for the engine framework's stack trace printer: one frame a line.
package leap.lang.logging;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StackTraceStringBuilder {

    protected final StackTraceElement[] frames;

    public StackTraceStringBuilder(StackTraceElement[] frames) {
        this.frames = frames;
    }

    @Override
    public String toString() {
        return Arrays.stream(frames).map(f -> "\tat " + f).collect(Collectors.joining("\n"));
    }
}
