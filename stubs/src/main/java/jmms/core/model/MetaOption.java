// Stand-in for the engine's model of one option: the value stored and the title shown.
package jmms.core.model;

public class MetaOption {

    protected Object value;
    protected String title;

    public Object getValue() {
        return value;
    }
}
