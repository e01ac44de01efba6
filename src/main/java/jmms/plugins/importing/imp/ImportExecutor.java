/*
 * Imports spreadsheet rows one at a time into entities described by a ResolvedRecord tree. It
 * creates records, partially updates them and links their relations. importRow trims the row, then
 * importRecord reads each input column through resolveColumnValue into a field map. A single
 * record goes straight to importResolvedRecord. A record with related records first saves its
 * to-one targets and copies their ids into its relation fields, then saves itself, then saves
 * to-many records split from comma-separated key cells. One Validation, one validator output
 * holder and one executor cache per entity name are shared by every row, and each outcome goes to
 * the Reporter.
 */
package jmms.plugins.importing.imp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jmms.core.model.MetaField;
import jmms.core.model.MetaOption;
import jmms.core.model.MetaOptionSet;
import jmms.core.model.MetaRelation;
import jmms.plugins.importing.model.ImportExecution;
import jmms.plugins.importing.model.ResolvedColumn;
import jmms.plugins.importing.model.ResolvedRecord;
import jmms.plugins.importing.model.ResolvedRelation;

import leap.core.exception.TooManyRecordsException;
import leap.core.validation.Validation;
import leap.core.validation.ValidationManager;
import leap.lang.New;
import leap.lang.Objects2;
import leap.lang.Out;
import leap.lang.Strings;
import leap.lang.convert.Converts;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.lang.logging.StackTraceStringBuilder;
import leap.orm.dao.Dao;
import leap.orm.mapping.EntityMapping;
import leap.orm.mapping.Mappings;
import leap.web.api.dyna.DynaApi;
import leap.web.api.meta.model.MApiModel;
import leap.web.api.mvc.params.QueryOptions;
import leap.web.api.orm.CreateOneResult;
import leap.web.api.orm.ModelCreateExecutor;
import leap.web.api.orm.ModelExecutorContext;
import leap.web.api.orm.ModelExecutorFactory;
import leap.web.api.orm.ModelQueryExecutor;
import leap.web.api.orm.ModelUpdateExecutor;
import leap.web.api.orm.QueryListResult;
import leap.web.api.orm.SimpleModelExecutorContext;

public class ImportExecutor {

    private static final Log log = LogFactory.get(ImportExecutor.class);

    protected final ImportExecution            exec;
    protected final Reporter                   reporter;
    protected final Dao                        dao;
    protected final ValidationManager          vm;
    /**
     * A single Validation reused for every row and column; resolveColumnValue adds its failures
     * here instead of returning them.
     */
    protected final Validation                 validation;
    /**
     * Output holder passed to every column validator call; reused across calls.
     */
    protected final Out                        out            = new Out();
    protected final ModelExecutorFactory       mef;
    /**
     * Executors keyed by entity name, filled on first use by mustGetExecutors and kept for later
     * rows.
     */
    protected final Map<String, EntityExecutors>  executorsMap  = new HashMap<>();

    public ImportExecutor(ImportExecution exec, Reporter reporter, ValidationManager vm, ModelExecutorFactory mef) {
        this.exec = exec;
        this.dao = exec.getDao();
        this.reporter = reporter;
        this.vm = vm;
        this.mef = mef;
        this.validation = vm.createValidation();
    }

    /**
     * Reports processing first. A row is reported as success here only when it is empty or its
     * import returns true; when an import step returns false, that step has already reported the
     * failure.
     */
    public void importRow(List<Object> row) {

        try {
            reporter.processing();

            // Trimming comes first so a row of only whitespace strings becomes all nulls and
            // counts as empty, succeeding without touching the database.
            trimRow(row);

            if(isEmptyRow(row)) {
                reporter.success(row);
                return;
            }

            // Errors left by the previous row must be cleared, or resolveSingleRecord would see
            // hasErrors on this row's first column and fail it.
            validation.errors().clear();

            if(importRecord(row, exec.getRecord())) {
                reporter.success(row);
            }

        }catch (Exception e) {
            // Any unexpected exception fails only this row, with its message and stack trace, so
            // the caller's loop goes on to the next row.
            log.debug(e);
            reporter.fail(row, "未知错误：" + e.getMessage() + "\n" + new StackTraceStringBuilder(e.getStackTrace()).toString());
        }
    }

    /**
     * Replaces each String cell in place with its trimmed value, or with null when nothing is
     * left; for example "  a " becomes "a" and "   " becomes null, while non-string cells stay
     * unchanged.
     */
    protected void trimRow(List row) {
        for(int i=0;i<row.size();i++) {
            Object v = row.get(i);
            if(null != v && v instanceof String) {
                String s =Strings.trimToNull((String)v);
                if(!Objects.equals(s,v)) {
                    row.set(i,s);
                }
            }
        }
    }

    /**
     * True when no cell is non-empty, so an empty list also counts as an empty row.
     */
    protected boolean isEmptyRow(List row) {
        return !row.stream().anyMatch(col -> !Objects2.isEmpty(col));
    }

    protected boolean importRecord(List<Object> row, ResolvedRecord ir) {
        return importRecord(row, ir, new HashMap<>());
    }

    /**
     * record is filled in place and receives the saved id, which lets importMultiRecords read the
     * to-one target's id from it afterwards.
     */
    protected boolean importRecord(List<Object> row, ResolvedRecord ir, Map<String, Object> record) {
        if(!resolveSingleRecord(row, ir, record)) {
            return false;
        }

        //空字段
        if(isEmptyRecord(record)) {
            // When none of this record's own input columns has a value, nothing is written, not
            // even its to-one or to-many records, and the row counts as imported.
            return true;
        }

        if(ir.isSingle()) {
            return importResolvedRecord(row, ir, record);
        }else{
            return importMultiRecords(row, ir, record);
        }
    }

    /**
     * 根据列的定义读取行数据，解析得到的实体记录
     */
    protected boolean resolveSingleRecord(List<Object> row, ResolvedRecord ir, Map<String, Object> record) {
        for(ResolvedColumn c : ir.getColumns().values()) {
            if(!c.isInputColumn()) {
                continue;
            }
            String name = c.getField().getName();
            Object value = resolveColumnValue(row, c);
            // Errors are checked after each column, and the first one stops the record; the report
            // shows the raw cell, not the converted value.
            if(validation.hasErrors()) {
                onRowFailed(row, c, getColumnValue(row, c), validation.errors().first().getMessage());
                return false;
            }
            // A null value leaves the field out of the map, while the empty marker stores an
            // explicit null, so the marker is the only way to put a null into the record.
            if(null != value) {
                if(isSpecialEmptyValue(value)) {
                    value = null;
                }
                record.put(name, value);
            }
        }
        return true;
    }

    /**
     * True only for a three-character string whose middle character is 空, wrapped in ASCII or
     * full-width parentheses in any mix; for example "(空）" matches, while "空" alone does not.
     */
    protected boolean isSpecialEmptyValue(Object value) {
        if(value instanceof String) {
            //(空)
            String s = (String)value;
            if(s.length() == 3) {
                if(s.charAt(1) == '空') {
                    char c = s.charAt(0);
                    if(c == '(' || c == '（') {
                        c = s.charAt(2);
                        if(c == ')' || c == '）') {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Absent keys and null values both count as empty, so a record holding only empty markers is
     * empty as well.
     */
    protected boolean isEmptyRecord(Map<String, Object> record) {
        return !record.values().stream().anyMatch(v -> null != v);
    }

    /**
     * Looks for an existing row by the primary key in record, else by each declared key in turn,
     * else, when a parent key and key column are set, by the key column alone. A found row is
     * partially updated and a new one is created after the required-field check; either way the id
     * is written back into record for the caller.
     */
    protected boolean importResolvedRecord(List<Object> row, ResolvedRecord ir, Map<String, Object> record) {
        EntityMapping em = ir.getEntityMapping();

        boolean exists = false;
        Object id = Mappings.getId(em, record);

        if(null != id) {
            // With an id in the record, the row exists only if the database has that id; otherwise
            // it goes down the create branch.
            exists = dao.exists(em.getEntityName(), id);
        }else{
            if(ir.getKeys().size() > 0) {
                for(ResolvedRecord.Key key: ir.getKeys()) {
                    // findIdByKey takes the first match, so several matching rows pick one rather
                    // than failing; the first key that matches wins.
                    id = findIdByKey(em, record, key);
                    if(null != id) {
                        exists = true;
                        break;
                    }
                }
            }else if(!Strings.isEmpty(ir.getParentKey()) && null != ir.getKeyColumn()) {
                ResolvedColumn kc = ir.getKeyColumn();
                Object kv = record.get(kc.getField().getName());

                try{
                    // On a local entity singleOrNull throws when the key column matches more than
                    // one row, and the row then fails instead of updating one of them.
                    id = findIdByColumn(em, kc, kv);
                    if(null != id) {
                        exists = true;
                    }
                }catch(TooManyRecordsException e) {
                    log.debug(e);
                    onRowFailed(row, kc, getColumnValue(row, kc), "存在多行重复记录");
                    return false;
                }
            }
        }

        if(exists) {
            // A record that holds only key values would change nothing, so the update is skipped,
            // unless it also carries the inverse relation field that links it to its one-to-many parent.
            if(!isKeyColumnsOnly(ir, record) || null != ir.getInverseToOneRelation()) {
                getUpdateExecutor(em).partialUpdateOne(id, record);
            }
            // The found id is copied into record so the caller can read it with Mappings.getId.
            setId(em, record, id);
        }else{
            // Required fields are checked only when creating; an update may leave them out.
            if(!checkRequiredFields(row, ir, record)) {
                return false;
            }
            CreateOneResult result = getCreateExecutor(em).createOne(record);
            setId(em, record, result.id);
        }
        return true;
    }

    /**
     * Decided from column and key counts alone, not from the values in record. For example, 2
     * columns with a single key of 2 fields gives true, while 3 columns with that key gives false.
     */
    protected boolean isKeyColumnsOnly(ResolvedRecord ir, Map<String, Object> record) {
        if(ir.getColumns().size() == 1) {
            return true;
        }

        if(ir.getKeys().size() == 1) {
            if(ir.getColumns().size() == ir.getKeys().get(0).getFields().size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A required field missing from record passes only when the entity field has a non-blank
     * default; the first field with neither a value nor a default fails the row, naming its title.
     */
    protected boolean checkRequiredFields(List row, ResolvedRecord ir, Map<String, Object> record) {

        for(ResolvedRecord.RequiredField rf : ir.getRequiredFields()) {
            Object v = record.get(rf.getName());
            if(null == v) {
                if(Strings.isBlank(ir.getEntity().getField(rf.getName()).getDefaults())) {
                    reporter.fail(row,"不能创建记录，必须的字段'" + rf.getTitle() + "'缺失，且无默认值");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Order matters: to-one targets are saved first so their ids fill this record's relation
     * fields, then this record is saved, then to-many records are saved using this record's id.
     * Any exception fails the row with its message only, without the stack trace importRow would
     * add.
     */
    protected boolean importMultiRecords(List<Object> row, ResolvedRecord ir, Map<String, Object> record) {
        try {
            //import to one records first
            if(ir.hasToOneRecords()) {
                for(ResolvedRecord toOneIr : ir.getToOneRecords()) {

                    // Each to-one record gets its own map; importRecord writes the target's id
                    // into it, and resolveToOneRelationFields then reads that id.
                    Map<String, Object> toOneRecord = new LinkedHashMap<>();
                    if(!importRecord(row, toOneIr, toOneRecord)) {
                        return false;
                    }

                    // An empty to-one record leaves the relation fields of record unset.
                    if(!isEmptyRecord(toOneRecord)) {
                        resolveToOneRelationFields(ir, record, toOneIr, toOneRecord);
                    }
                }
            }

            if(!isEmptyRecord(record)) {
                if(!importResolvedRecord(row, ir, record)) {
                    return false;
                }
            }

            if(ir.hasToManyRecords()) {
                // Reads the id that importResolvedRecord wrote back into record.
                Object id = Mappings.getId(ir.getEntityMapping(), record);
                for(ResolvedRecord toManyIr : ir.getToManyRecords()) {
                    if(!importToManyRecords(row, ir, id, toManyIr)) {
                        return false;
                    }
                }
            }

            return true;
        }catch(Exception e) {
            log.debug(e);
            reporter.fail(row, e.getMessage());
            return false;
        }
    }

    /**
     * For a composite key the id is a map of key field names to values and is merged into map; for
     * a single key it is stored under that key field's name.
     */
    @SuppressWarnings("unchecked")
    protected void setId(EntityMapping em, Map<String, Object> map, Object id) {
        if(em.getKeyFieldNames().length > 1) {
            map.putAll((Map<String, Object>) id);
        }else {
            map.put(em.getKeyFieldNames()[0], id);
        }
    }

    @SuppressWarnings("unchecked")
    protected void setId(Map<String, Object> map, MetaRelation relation, Object targetId) {
        List<MetaRelation.JoinField> joinFields = relation.getJoinFields();
        if(joinFields.size() > 1) {
            Map<String, Object> targetIdMap = (Map<String, Object>)targetId;
            for(MetaRelation.JoinField jf : joinFields) {
                map.put(jf.local, targetIdMap.get(jf.target));
            }
        }else {
            map.put(joinFields.get(0).local, targetId);
        }
    }

    protected boolean importToManyRecords(List row, ResolvedRecord ir, Object id, ResolvedRecord toManyIr) {
        // Chooses the branch by the relation through which the to-many record was reached.
        if(toManyIr.getFromRelation().isManyToMany()) {
            return importManyToManyRecords(row, ir, id, toManyIr);
        }else {
            return importOneToManyRecords(row, ir, id, toManyIr);
        }
    }

    protected boolean importManyToManyRecords(List row, ResolvedRecord ir, Object id, ResolvedRecord toManyIr) {
        // ASCII and full-width commas both split the cell, so "a，b,c" gives three parts. All
        // targets are found or created before any join row is written, so a failing part leaves no
        // join rows from this cell.
        String value = getColumnString(row, toManyIr.getKeyColumn());
        if(!Strings.isEmpty(value)) {
            String[] parts = Strings.split(value, new char[]{'，', ','});

            //创建或找到第二端对象的id
            List<Map<String, Object>> toManyRecords = new ArrayList<>();
            for(String part : parts) {
                Map<String,Object> toManyRecord = new LinkedHashMap<>();
                toManyRecord.put(toManyIr.getKeyColumn().getName(), part);

                if(!importResolvedRecord(row, toManyIr, toManyRecord)) {
                    return false;
                }
                toManyRecords.add(toManyRecord);
            }

            //关联
            for(Map<String, Object> toManyRecord : toManyRecords) {
                // The join row combines this record's id and the target id through the two join
                // relations, and it is inserted only when an identical row is not already present,
                // so importing the same row twice adds no duplicate link.
                Map<String, Object> joinId = new HashMap<>();
                EntityMapping em = toManyIr.getJoinEntityMapping();

                Object targetId = Mappings.getId(toManyIr.getEntityMapping(), toManyRecord);
                setId(joinId, toManyIr.getJoinFromRelation(), id);
                setId(joinId, toManyIr.getJoinTargetRelation(),targetId);

                if(!dao.createCriteriaQuery(em).where(joinId).exists()) {
                    dao.insert(em, joinId);
                }
            }
        }
        return true;
    }

    /**
     * Each part becomes a child record holding the key column value and the parent id in its
     * inverse relation fields; the child is updated if found, otherwise created.
     */
    protected boolean importOneToManyRecords(List row, ResolvedRecord ir, Object id, ResolvedRecord toManyIr) {
        String value = getColumnString(row, toManyIr.getKeyColumn());
        if(!Strings.isEmpty(value)) {
            String[] parts = Strings.split(value, new char[]{'，', ','});
            for(String part : parts) {
                Map<String,Object> toManyRecord = new LinkedHashMap<>();
                toManyRecord.put(toManyIr.getKeyColumn().getName(), part);
                setId(toManyRecord, toManyIr.getInverseToOneRelation(),id);

                if(!importResolvedRecord(row, toManyIr, toManyRecord)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies each target field value of the saved to-one record into the matching local field of
     * record; for example a relation from local dept_id to target id sets record[dept_id] =
     * toOneRecord[id].
     */
    protected void resolveToOneRelationFields(ResolvedRecord ir, Map<String, Object> record, ResolvedRecord toOneIr, Map<String, Object> toOneRecord) {
        for(ResolvedRelation.RelationField rf : toOneIr.getFromRelation().getRelationFields()) {
            record.put(rf.getLocal().getName(), toOneRecord.get(rf.getTarget().getName()));
        }
    }

    /**
     * An index past the end of a short row reads as null instead of throwing.
     */
    protected Object getColumnValue(List row, ResolvedColumn c) {
        return c.getIndex() < row.size() ? row.get(c.getIndex()) : null;
    }

    protected String getColumnString(List row, ResolvedColumn c) {
        Object v = getColumnValue(row, c);
        if(null == v) {
            return null;
        }else{
            return v.toString();
        }
    }

    /**
     * Steps in order: an empty string becomes null, the empty marker returns as it is, then an
     * option title maps to its value and returns at once, skipping conversion and the validator. A
     * value that is not a known option title must be a known option value. The value is then
     * converted to the field's Java type and validated, and null values also pass through both
     * steps. Failures are added to the shared Validation and return null, and the caller checks
     * hasErrors.
     */
    protected Object resolveColumnValue(List<Object> row, ResolvedColumn c) {
        Object value = getColumnValue(row, c);
        if("".equals(value)) {
            value = null;
        }

        //the empty marker skips the option lookup, conversion and validator, the caller stores null.
        if(isSpecialEmptyValue(value)) {
            return value;
        }

        if(null != value) {
            //check and translate option title to value.
            MetaOptionSet os = c.getField().getOptionSet();
            if(null != os) {
                // Titles are tried before values, so a cell equal to one option's title and
                // another option's value maps to the titled option.
                MetaOption o = os.getOptionByTitle(value.toString());
                if(null != o) {
                    return o.getValue();
                }
                // A cell that matches an option value falls through to conversion unchanged.
                o = os.getOptionByValue(value);
                if(null == o) {
                    validation.addError(c.getField().getName(), "数值不正确");
                    return null;
                }
            }
        }

        try {
            //convert to model field target type
            value = Converts.convert(value, c.getMapping().getJavaType());
        }catch(Exception e) {
            // The log keeps the cause, while the user sees only a generic format error on this
            // field.
            log.debug("Err convert '" + c.getInputTitle() + "', value '" + value + "', " + e.getMessage(), e);
            validation.addError(c.getField().getName(), "格式不正确");
            return null;
        }

        //check the field value.
        if(null != c.getValidator()){
            // The validator records its own errors in validation; returning null leaves the caller
            // to report them.
            if(!c.getValidator().validate(validation, value, out)) {
                return null;
            }
        }
        return value;
    }

    /**
     * A null raw value always gives the message for an empty required value, whatever err says;
     * otherwise the message shows the raw value and err.
     */
    protected void onRowFailed(List row, ResolvedColumn c, Object value, String err) {
        String message;
        if(null == value) {
            message = c.getInputTitle() + "的值不能为空";
        }else{
            message = c.getInputTitle() + "的值'" + value + "'无效：" + err;
        }
        reporter.fail(row, message);
    }

    /**
     * Builds an equality filter from the key's fields, putting in null for fields absent from
     * params, and selects only the key columns.
     */
    protected Object findIdByKey(EntityMapping em, Map<String, Object> params, ResolvedRecord.Key key) {
        Map<String, Object> nvs  = new LinkedHashMap<>();
        for(MetaField field : key.getFields()) {
            nvs.put(field.getName(), params.get(field.getName()));
        }

        Map<String, Object> record = dao.createCriteriaQuery(em).where(nvs).select(em.getKeyFieldNames()).firstOrNull();
        return null == record ? null : Mappings.getId(em, record);
    }

    /**
     * Remote entities are queried through the API query executor with a filter from
     * convertQueryParams and a limit of 1, taking the first result; local entities use
     * singleOrNull, which throws on several matches.
     */
    protected Object findIdByColumn(EntityMapping em, ResolvedColumn c, Object value) {
        Map<String, Object> nvs = New.hashMap(c.getField().getName(), value);

        Map<String,Object> record;
        if(em.isRemote()) {
            QueryOptions queryOptions = new QueryOptions();
            queryOptions.setSelect(Strings.join(em.getKeyFieldNames(),","));
            queryOptions.setLimit(1);
            queryOptions.setFilters(convertQueryParams(nvs));

            QueryListResult results   = getQueryExecutor(em).queryList(queryOptions);
            if(results.getCount() > 0) {
                record = (Map<String,Object>)(results.getList().get(0));
            }else {
                record = null;
            }
        }else {
            record = dao.createCriteriaQuery(em).where(nvs).select(em.getKeyFieldNames()).singleOrNull();
        }

        return null == record ? null : Mappings.getId(em, record);
    }

    /**
     * Joins fields with " and ", quoting strings; for example {a=1, b="x y"} gives
     * "a eq 1 and b eq 'x y'". An empty map returns null.
     */
    protected String convertQueryParams(Map<String, Object> queryParams) {
        String filters = null;
        if(!queryParams.isEmpty()) {
            for(String fieldName : queryParams.keySet()) {
                Object value = queryParams.get(fieldName);
                // Single quotes inside strings are doubled, so O'Neil becomes 'O''Neil'; other
                // values are written with their string form.
                String queryParam = fieldName + " eq " + (value instanceof String ? "'" + ((String)value).replace("'", "''") + "'" : value);
                if(null == filters) {
                    filters = queryParam;
                }else {
                    filters = filters + " and " +queryParam;
                }
            }
        }
        return filters;
    }

    protected ModelCreateExecutor getCreateExecutor(EntityMapping em) {
        return mustGetExecutors(em).create;
    }

    protected ModelUpdateExecutor getUpdateExecutor(EntityMapping em) {
        return mustGetExecutors(em).update;
    }

    protected ModelQueryExecutor getQueryExecutor(EntityMapping em) {
        return mustGetExecutors(em).query;
    }

    /**
     * Looks up the API model by entity name and combines it with the API config and metadata, the
     * execution's Dao and the mapping.
     */
    protected ModelExecutorContext newExecutorContext(EntityMapping em) {
        DynaApi api = exec.getDynaApi();
        MApiModel am = api.getMetadata().getModel(em.getEntityName());
        return new SimpleModelExecutorContext(api.getConfig(), api.getMetadata(), dao, am, em);
    }

    /**
     * Builds the create, update and query executors together from one context the first time an
     * entity name is seen, then reuses them for the rest of the import.
     */
    protected EntityExecutors mustGetExecutors(EntityMapping em) {
        EntityExecutors executors = executorsMap.get(em.getEntityName());
        if(null == executors) {

            ModelExecutorContext context = newExecutorContext(em);
            executors = new EntityExecutors(mef.newCreateExecutor(context),
                                            mef.newUpdateExecutor(context),
                                            mef.newQueryExecutor(context));
            executorsMap.put(em.getEntityName(), executors);
        }
        return executors;
    }

    /**
     * The three executors built from one context for an entity.
     */
    protected static class EntityExecutors {
        protected final ModelCreateExecutor create;
        protected final ModelUpdateExecutor update;
        protected final ModelQueryExecutor  query;

        public EntityExecutors(ModelCreateExecutor create, ModelUpdateExecutor update, ModelQueryExecutor query) {
            this.create = create;
            this.update = update;
            this.query = query;
        }
    }

    /**
     * Receives per-row callbacks: processing before each row, then success or fail for it.
     */
    public interface Reporter {

        void processing();

        void success(List<Object> row);

        void fail(List<Object> row, String message);

    }

}
