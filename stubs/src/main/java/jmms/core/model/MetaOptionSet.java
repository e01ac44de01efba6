// Stand-in for the engine's model of a field's options, read by the engine stand-in from the model file.
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

public class MetaOptionSet {

    protected List<MetaOption> options = new ArrayList<>();

    public MetaOption getOptionByTitle(String title) {
        return options.stream().filter(o -> title.equals(o.title)).findFirst().orElse(null);
    }

    /**
     * Values match when they print the same, so a cell's "1" finds the value 1.
     */
    public MetaOption getOptionByValue(Object value) {
        return options.stream().filter(o -> String.valueOf(value).equals(String.valueOf(o.getValue()))).findFirst().orElse(null);
    }
}
