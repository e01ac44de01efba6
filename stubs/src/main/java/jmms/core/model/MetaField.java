// Stand-in for the engine's model of a field, read by the engine stand-in from the model file.
package jmms.core.model;

public class MetaField {

    protected String        name;
    protected String        title;
    protected String        meaning;
    protected boolean       unique;
    protected boolean       persistent = true;
    protected boolean       required;
    protected boolean       foreign;
    protected Integer       length;
    protected String        defaults;
    protected MetaOptionSet optionSet;
    protected Object        resolvedValidator;

    public String getName() {
        return name;
    }

    public String getTitleOrName() {
        return null == title ? name : title;
    }

    /**
     * "title" marks the field that names a record.
     */
    public String getMeaning() {
        return meaning;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * True for a local field of a many-to-one relation.
     */
    public boolean isForeign() {
        return foreign;
    }

    /**
     * The longest text allowed, or null for no limit.
     */
    public Integer getLength() {
        return length;
    }

    public String getDefaults() {
        return defaults;
    }

    public MetaOptionSet getOptionSet() {
        return optionSet;
    }

    public Object getResolvedValidator() {
        return resolvedValidator;
    }

    public void setResolvedValidator(Object resolvedValidator) {
        this.resolvedValidator = resolvedValidator;
    }
}
