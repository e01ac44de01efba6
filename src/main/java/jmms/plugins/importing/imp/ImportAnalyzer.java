/*
 * Turns the column mappings of an import request into a tree of ResolvedRecord objects.
 * analyseExecutionRequest first resolves each mapped column along its relation path to a target
 * entity, field, ORM mapping and validator. It then groups the columns into records, one per
 * distinct path. Each record is linked to its parent as a to-one or to-many child, and each gets
 * its title column, key column, keys and required fields. The root record is stored on the
 * ImportExecution for ImportController to use. Invalid mappings fail with BadRequestException, and
 * ImportConfig decides whether to-many hops may appear after the first hop.
 */
package jmms.plugins.importing.imp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.core.model.MetaRelation;
import jmms.engine.validate.Validator;
import jmms.engine.validate.Validators;
import jmms.plugins.importing.model.ImportColumn;
import jmms.plugins.importing.model.ImportExecution;
import jmms.plugins.importing.model.ResolvedColumn;
import jmms.plugins.importing.model.ResolvedRecord;
import jmms.plugins.importing.model.ResolvedRelation;

import leap.lang.Arrays2;
import leap.lang.collection.WrappedCaseInsensitiveMap;
import leap.orm.mapping.EntityMapping;
import leap.orm.mapping.FieldMapping;
import leap.web.exception.BadRequestException;

import org.springframework.beans.factory.annotation.Autowired;

public class ImportAnalyzer {

	@Autowired
	protected ImportConfig config;
	
	/**
	 * Also changes shared state: each field caches its built validator, and each column's field
	 * name is overwritten with the name stored in the metadata.
	 */
	public void analyseExecutionRequest(ImportExecution exec) {
		MetaApi           api = exec.getApi();
		MetaEntity     entity = exec.getEntity();
		List<ResolvedColumn> columns = new ArrayList<>();
		
		/*
		 * Resolve
		 */
		for(ImportColumn column : exec.getColumns()) {
			
			// Unmapped columns yield no ResolvedColumn, so they never create or join a record.
			if(!column.isMapping()) {
				continue;
			}
			
			MetaEntity fieldEntity = entity;
			List<ResolvedRelation> relations = null;
			
			// For relations ["customer","address"], the field is looked up on the entity reached
			// by the last hop, not on the root entity.
			if(!Arrays2.isEmpty(column.getRelations())) {
				
				relations = resolveRelations(api, entity, column.getRelations());
				fieldEntity = relations.get(relations.size() - 1).getTargetEntity();
			}
			
			MetaField field = fieldEntity.getField(column.getFieldName());
			if(null == field) {
				throw new BadRequestException("Can't found field '" + column.getFieldName() + "' at entity '" + fieldEntity + "'");
			}
			
			EntityMapping entityMapping = exec.getDao().getOrmContext().getMetadata().getEntityMapping(fieldEntity.getName());
			FieldMapping fieldMapping = entityMapping.getFieldMapping(field.getName());
			
			// The validator is cached on the MetaField, so it is built from the API, field and
			// column data type only on first use and reused by later requests.
			Validator validator = (Validator) field.getResolvedValidator();
			if(null == validator) {
				validator = Validators.of(api, field, fieldMapping.getDataType());
				field.setResolvedValidator(validator);
			}
			
			column.setFieldName(field.getName());
			
			columns.add(new ResolvedColumn(column, fieldEntity, field, fieldMapping, validator, relations));
		}
		
		/*
		 * Check
		 */
		Map<String, ResolvedRecord> records = WrappedCaseInsensitiveMap.create();
		
		for(ResolvedColumn column : columns) {
			
			if(column.hasRelations()) {
				
				checkImportRelations(columns, column);
			}
			
			checkImportColumnBase(column);
			
			// The first column seen for a key creates its record; later columns on the same path
			// are added to it.
			mustGetRecord(exec, records, column).addColumn(column);
		}
		
		// This second pass starts only after every record exists, so a parent is found whatever
		// the column order. Example: columns only on "Order.customer.address" give the parent key
		// "Order.customer", which no column created, so the request is rejected.
		for(ResolvedRecord record : records.values()) {
			
			String parentKey = record.getParentKey();
			
			if(null != parentKey) {
				
				ResolvedRecord parent = records.get(parentKey);
				if(null == parent) {
					throw new BadRequestException("Missing mapping '" + parentKey + "' for '" + record.getPath() + "'");
				}
				
				// A many-to-many child records the join entity's mapping and its two to-one
				// relations, one towards the parent and one towards the child. Any other to-many
				// child uses the inverse relation on its own entity instead.
				if(record.getFromRelation().isToMany()) {

					ResolvedRelation relation = record.getFromRelation();
					
					if(relation.isManyToMany()) {
						
						MetaEntity      joinEntity        = api.getEntity(relation.getRelation().getJoinEntity());
						EntityMapping   joinEntityMapping = getEntityMapping(exec, joinEntity);
						
						record.setJoinFromRelation(joinEntity.getSingleToOneRelationForTargetId(parent.getEntity()));
						record.setJoinTargetRelation(joinEntity.getSingleToOneRelationForTargetId(record.getEntity()));
						
						record.setJoinEntityMapping(joinEntityMapping);
						
					}else{
						String      inverseToOneRelationName = relation.getRelation().getInverseRelationName();
						MetaRelation inverseToOneRelation    = record.getEntity().getRelation(inverseToOneRelationName);

						record.setInverseToOneRelation(inverseToOneRelation);
					}

					
					parent.getToManyRecords().add(record);
				}else{
					// For a to-one child, each join field's local field that the parent has no
					// column for gets an added column. That column refers to the child record and
					// the child's target field.
					for(MetaRelation.JoinField jf : record.getFromRelation().getRelation().getJoinFields()) {
						MetaField field = parent.getEntity().getField(jf.local);
						//check
						if(null == parent.getColumn(field.getName())){
							MetaField targetField = record.getEntity().getField(jf.target);
							FieldMapping fieldMapping = parent.getEntityMapping().getFieldMapping(field.getName());
							
							ResolvedColumn c = new ResolvedColumn(parent.getEntity(), field, fieldMapping, record, targetField);
							parent.addColumn(c);
						}	
					}
					
					parent.getToOneRecords().add(record);
				}
				
			}
			
			//resolve record
			resolveImportRecord(record, exec);
		}
		
		// The root record sits under the execution's entity name, the same key getParentKey
		// returns for one-hop paths.
		ResolvedRecord record = records.get(exec.getEntityName());
		
		exec.setRecord(record);
	}
	 
	/**
	 * Walks relationNames hop by hop, building a dotted path such as "Order.customer.address" and
	 * one ResolvedRelation per hop. Each relation carries its path so far, and many-to-one hops
	 * also carry their local and target field pairs. Example: Order→customer→orders reaches Order
	 * again on the second hop and is rejected as cyclic.
	 */
	protected List<ResolvedRelation> resolveRelations(MetaApi api, MetaEntity entity, String[] relationNames) {
		
		List<ResolvedRelation> relations  = new ArrayList<>();
		StringBuilder           path       = new StringBuilder();

		path.append(entity.getName());
		
		MetaEntity currentEntity = entity;
		
		for(String name : relationNames) {
			
			path.append('.').append(name);
			
			MetaRelation relation = currentEntity.getRelation(name);
			
			if(null == relation) {
				throw new BadRequestException("Relation '" + path.toString() + "' not found at entity '" + currentEntity.getName() + "'");
			}
			
			MetaEntity targetEntity = api.getEntity(relation.getTargetEntity());
			
			List<ResolvedRelation.RelationField> relationFields = new ArrayList<>();
			
			if(relation.isManyToOne()) {
				
				for(MetaRelation.JoinField jf : relation.getJoinFields()) {
					ResolvedRelation.RelationField rf = new ResolvedRelation.RelationField(currentEntity.getField(jf.local), targetEntity.getField(jf.target));
					relationFields.add(rf);
				}
				
			}
			
			ResolvedRelation ir = new ResolvedRelation(path.toString(), currentEntity, relation, targetEntity, relationFields);
			
			currentEntity = targetEntity;
			
			//check
			if(!config.isAllowDeepToManyRelation()) {
				if(ir.isToMany() && !relations.isEmpty()) {
					throw new BadRequestException("The to-many relation '" + ir.getPath() + "' must be first level");
				}
			}
			
			if(relations.size() > 0) {
				if(targetEntity.getName().equalsIgnoreCase(entity.getName())) {
					throw new BadRequestException("Found cyclic reference at relation '" + ir.getPath() + "'");
				}
			}

			// No hop may lead back to the source of any earlier hop.
			for(int i=relations.size() - 1; i>=0; i--) {
				ResolvedRelation pir = relations.get(i);
				
				if(targetEntity.getName().equalsIgnoreCase(pir.getEntity().getName())) {
					throw new BadRequestException("Found cyclic reference at relation '" + ir.getPath() + "'");
				}
			}
			
			relations.add(ir);
		}
		
		return relations;
	}
	
	/**
	 * A to-many first hop must be the only hop, and only one column in the whole request may use
	 * it. The count includes the column itself, so two columns mapped through "Order.tags" fail on
	 * the second.
	 */
	protected void checkImportRelations(List<ResolvedColumn> columns, ResolvedColumn column) {
		
		ResolvedRelation first = column.getFirstRelation();
		
		if(first.isToMany()) {
			if(column.getRelations().size() > 1) {
				throw new BadRequestException("Only one level allowed for to-many relation '" + first.getPath());
			}
			
			//check repeat
			int columnCount = 0;
			
			for(ResolvedColumn c : new ArrayList<>(columns)) {
				if(c.hasRelations() && c.getFirstRelation().getPath().equalsIgnoreCase(first.getPath())) {
					if(++columnCount > 1) {
						throw new BadRequestException("Only one column allowed for to-many relation '" + first.getPath() + "'");
					}
				}
			}
		}
	}
	
	/**
	 * Empty hook, called once for each resolved column, that subclasses can override with
	 * per-column checks.
	 */
	protected void checkImportColumnBase(ResolvedColumn column) {
		
	}
	
	/**
	 * Resolve the record meta.
	 */
	protected void resolveImportRecord(ResolvedRecord record, ImportExecution exec) {
		
		//set column whose field is title as titleColumn
		for(ResolvedColumn c : record.getColumns().values()) { 
			// If several fields have the title meaning, the last one iterated becomes the title
			// column.
			if("title".equalsIgnoreCase(c.getField().getMeaning())) {
				record.setTitleColumn(c);
			}
			
			// Each unique field becomes a single-field key.
			if(c.getField().isUnique()) {
				record.addKey(new ResolvedRecord.Key(c.getField()));
			}
		}
		
		//set the title column as keycolum
		if(null != record.getTitleColumn()) {
			// The key column is the title column; otherwise it is the only column when the record
			// has exactly one. In any other case it is left unset.
			record.setKeyColumn(record.getTitleColumn());
		}else if(record.getColumns().size() == 1){
			record.setKeyColumn(record.getColumns().values().iterator().next());
		}
		
		MetaEntity entity = record.getEntity();
		
		// An entity key becomes a record key only if every one of its fields is a column here. The
		// return skips just the current key, not the rest of the loop.
		entity.getKeys().values().forEach((names)->{
			MetaField[] fields = new MetaField[names.size()];
			for(int i=0;i<fields.length;i++) {
				MetaField field = entity.getField(names.get(i));
				if(!record.getColumns().values().stream().anyMatch((c)->c.getField() == field)) {
					//the key field not found, ignore.
					return;
				}else{
					fields[i] = field;
				}
			}
			record.addKey(new ResolvedRecord.Key(fields));
		});

		EntityMapping em = record.getEntityMapping();
		
		//required & not specified
		entity.getFields().values().forEach((f)->{
			
			// Persistent, required, non-foreign fields with no insert value in the mapping are
			// listed as required, labelled by title or name.
			if(f.isPersistent() && f.isRequired() && !f.isForeign()) {
				FieldMapping fm = em.getFieldMapping(f.getName());
				if(null == fm.getInsertValue()) {
					record.addRequiredField(f.getName(), f.getTitleOrName());
				}
			}
		});
		
		entity.getRelations().values().forEach((r) -> {
			// Every join field of a non-optional many-to-one relation is required and labelled
			// with the relation's title or name.
			if(r.isManyToOne() && !r.isOptional()) {
				for(MetaRelation.JoinField jf : r.getJoinFields()) {
					record.addRequiredField(jf.local, r.getTitleOrName());
				}
			}
		});
	}
	
	/**
	 * Returns the record for the column's key, creating it on first use. A related record is
	 * created with its parent key and the last relation it is reached by.
	 */
	public ResolvedRecord mustGetRecord(ImportExecution exec, Map<String, ResolvedRecord> records, ResolvedColumn c) {

		String         key    = getRecordKey(c);
		ResolvedRecord record = records.get(key);
		
		if(null == record) {
			MetaEntity      entity        = c.getEntity();
			EntityMapping   entityMapping = getEntityMapping(exec, c.getEntity());
			
			if(c.hasRelations()) {
				record = new ResolvedRecord(getParentKey(exec, c), c.getLastRelation(), entity, entityMapping);
			}else{
				record = new ResolvedRecord(entity, entityMapping);
			}
			
			records.put(key, record);
		}
		
		return record;
	}
	
	protected EntityMapping getEntityMapping(ImportExecution exec, MetaEntity entity) {
		return exec.getDao().getOrmContext().getMetadata().getEntityMapping(entity.getName());
	}
	
	protected static String getRecordKey(ResolvedColumn c) {
		return c.hasRelations() ? c.getLastRelation().getPath() : c.getEntity().getName();
	}
	
	/**
	 * ["customer"] gives the root entity name; ["customer","address"] gives the path of the
	 * second-to-last hop, "Order.customer".
	 */
	protected static String getParentKey(ImportExecution exec, ResolvedColumn c) {
		if(!c.hasRelations()) {
			return null;
		}
		
		if(c.getRelations().size() == 1) {
			return exec.getEntityName();
		}else{
			return c.getRelations().get(c.getRelations().size() - 2).getPath();
		}
	}
}
