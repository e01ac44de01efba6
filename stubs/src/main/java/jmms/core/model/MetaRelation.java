// Stand-in for the engine's model of a relation, read by the engine stand-in from the model file.
package jmms.core.model;

import java.util.ArrayList;
import java.util.List;

public class MetaRelation {

    protected String          name;
    protected String          title;
    /**
     * many-to-one, one-to-many or many-to-many.
     */
    protected String          type;
    protected String          targetEntity;
    protected String          joinEntity;
    protected String          inverseRelationName;
    protected List<JoinField> joinFields = new ArrayList<>();
    protected boolean         optional;

    public String getName() {
        return name;
    }

    public String getTitleOrName() {
        return null == title ? name : title;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    /**
     * The entity whose rows link the two sides of a many-to-many relation.
     */
    public String getJoinEntity() {
        return joinEntity;
    }

    public String getInverseRelationName() {
        return inverseRelationName;
    }

    /**
     * A many-to-one relation's pairs of local field and target field.
     */
    public List<JoinField> getJoinFields() {
        return joinFields;
    }

    public boolean isManyToOne() {
        return "many-to-one".equals(type);
    }

    public boolean isOneToMany() {
        return "one-to-many".equals(type);
    }

    public boolean isManyToMany() {
        return "many-to-many".equals(type);
    }

    public boolean isOptional() {
        return optional;
    }

    public static class JoinField {
        public String local;
        public String target;
    }
}
