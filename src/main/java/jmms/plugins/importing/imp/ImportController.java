/*
 * Serves a two-step import under /$imp. First, upload_prepare parses one sheet of the raw request
 * body through ImportManager and returns it as an ImportSheet. The client then posts the sheet
 * back with column mappings to import_rows. That endpoint validates the sheet, builds an
 * ImportExecution and runs ImportAnalyzer, adds any client-chosen key, then passes the rows to
 * ImportManager. Both endpoints resolve entities through the fields set by setApi, which
 * ImportingPlugin calls in postCreateApi.
 */
package jmms.plugins.importing.imp;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jmms.core.model.MetaApi;
import jmms.core.model.MetaEntity;
import jmms.core.model.MetaField;
import jmms.engine.security.SecurityChecker;
import jmms.plugins.importing.model.ImportColumn;
import jmms.plugins.importing.model.ImportExecution;
import jmms.plugins.importing.model.ImportResult;
import jmms.plugins.importing.model.ImportSheet;
import jmms.plugins.importing.model.ResolvedRecord;

import leap.core.validation.BeanValidator;
import leap.lang.logging.Log;
import leap.lang.logging.LogFactory;
import leap.orm.OrmContext;
import leap.web.api.dyna.DynaApi;
import leap.web.exception.BadRequestException;
import leap.web.exception.ForbiddenException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/$imp")
public class ImportController {

	private static final Log log = LogFactory.get(ImportController.class);
	
    @Autowired
    protected ImportManager  manager;
    @Autowired 
    protected ImportAnalyzer analyzer;
    @Autowired
    protected BeanValidator  validator;
    @Autowired
    protected SecurityChecker securityChecker;

	protected MetaApi     api;
	protected OrmContext  oc;
	protected DynaApi     dapi;
	
	public void setApi(MetaApi api, OrmContext oc, DynaApi dapi) {
		this.api = api;
		this.oc = oc;
		this.dapi = dapi;
	}

	
	@PostMapping("/entities/{entityName}/upload_prepare")
	public ResponseEntity<ImportSheet> uploadImportFile(@PathVariable String entityName,
			@RequestParam(defaultValue = "1")int sheetNum, @RequestParam(defaultValue = "1") int startRow,
			HttpServletRequest request)throws IOException {
		
		// Zero or negative values fall back to 1, so numbering is 1-based; for example, sheetNum=0
		// reads sheet 1.
		if(sheetNum <= 0) {
			sheetNum = 1;
		}
		
		if(startRow <= 0) {
			startRow = 1;
		}
		
		MetaEntity     entity = resolveEntity(entityName);
		ImportSheet sheet = manager.readUploadData(entity, request.getInputStream(), sheetNum, startRow);
		
		log.info("Read {} import rows", sheet.getRows().size());
		
		return ResponseEntity.ok(sheet);
	}
	
	@PostMapping("/entities/{entityName}/import_rows")    
	public ResponseEntity<ImportResult> executeImportRows(@PathVariable String entityName, @RequestBody ImportSheet sheet) {
		
		// Bean validation runs first, then at least one column must be mapped, before any entity
		// lookup or analysis.
		validator.validate(sheet);
		
		if(!hasColumnMappings(sheet)) {
			throw new BadRequestException("The column mappings must be specified!");
		}
		
		MetaEntity     entity = resolveEntity(entityName);
		ImportExecution exec = new ImportExecution(api, oc, dapi, entity, sheet.getColumns());
		
		// Analysis must come first, because preExecuteImport reads the root record it stores on
		// exec.
		analyzer.analyseExecutionRequest(exec);
		preExecuteImport(exec, sheet);
		
		ImportResult result = manager.executeImport(exec, sheet.getRows());
		
		return ResponseEntity.ok(result);
	}

	
	protected boolean hasColumnMappings(ImportSheet sheet) {
		
		for(ImportColumn c : sheet.getColumns()) {
			if(c.isMapping()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Fails with BadRequestException for an unknown entity. It fails with ForbiddenException
	 * unless the caller has both create and update rights on the entity.
	 */
	protected MetaEntity resolveEntity(String entityName) {
		
		MetaEntity entity = api.getEntity(entityName);
		
		if(null == entity) {
			throw new BadRequestException("Entity '" + entityName + "' not found");
		}
		
		SecurityChecker.EntitySecurities secs = securityChecker.ofEntity(entity);
		
		if(!secs.canCreate() || !secs.canUpdate()) {
			throw new ForbiddenException("您没有'" + entity.getTitleOrName() + "'的导入权限");
		}
		
		return entity;
	}
	
	protected void preExecuteImport(ImportExecution exec, ImportSheet sheet) {
		
		// The named fields form one composite key added to the root record's keys. Any unknown
		// name rejects the whole request, and an empty list adds nothing.
		if(!sheet.getKeys().isEmpty()) {
			
			ResolvedRecord record = exec.getRecord();
			List<String> keys     = sheet.getKeys();
			MetaEntity     entity = exec.getEntity();
			ResolvedRecord.Key importKey = new ResolvedRecord.Key();	

			
			keys.forEach((s)-> {
				
				MetaField field = entity.getField(s);
				if(null != field) {
					importKey.addFields(field);
				}else {
					throw new BadRequestException("key field '" + s + "' not found at entity '" + entity.getName() + "'");
				}
			});
			
			record.getKeys().add(importKey);
		}
		
	}
	
}
