/*
 * Helpers that the import tests share: posting a sheet to the plugin's import_rows endpoint,
 * building sheets from a comma-separated mapping string and rows of cells, and reading records
 * back from the ORM store that the plugin wrote to. A test builds a sheet with sheet and row,
 * posts it with importRows, then checks the result with stored or storedOne.
 */
package jmms.plugins.importing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import jmms.engine.Engine;
import jmms.plugins.importing.model.ImportSheet;

import leap.lang.New;
import leap.orm.OrmContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * Runs the plugin as the engine stand-in loads it, on a random port; the tests share its in-memory store,
 * so each test uses names of its own.
 */
@SpringBootTest(classes = Engine.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class EngineTestBase {

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected OrmContext       oc;

    protected ResponseEntity<JsonNode> importRows(String entity, ImportSheet sheet) {
        // The body is parsed as JSON whatever the status, so tests can read the message of a 400
        // or 403 response as well as a result.
        return rest.postForEntity("/$imp/entities/" + entity + "/import_rows", sheet, JsonNode.class);
    }

    /**
     * One column a mapping, such as "name,dept.name", at indexes 1, 2 ...
     */
    protected static ImportSheet sheet(String mappings, List<?>... rows) {
        ImportSheet sheet = new ImportSheet();
        String[] columns = mappings.split(",");
        for (int i = 0; i < columns.length; i++) {
            // Indexes start at 1: "name,dept.name" gives name at 1 and dept.name at 2.
            sheet.addColumnMapping(i + 1, columns[i]);
        }
        for (List<?> row : rows) {
            // Each row is copied into a new ArrayList, so the sheet gets a resizable list rather
            // than the fixed-size view that row returns.
            sheet.addRow(new ArrayList<>(row));
        }
        return sheet;
    }

    protected static List<Object> row(Object... cells) {
        // Arrays.asList keeps null cells in place, which the tests for empty values need.
        return Arrays.asList(cells);
    }

    protected List<Map<String, Object>> stored(String entity, String field, Object value) {
        // Finds every record of the entity whose field equals the value; the list is empty when
        // none matches.
        return oc.getDao().createCriteriaQuery(oc.getMetadata().getEntityMapping(entity)).where(New.hashMap(field, value)).list();
    }

    protected Map<String, Object> storedOne(String entity, String field, Object value) {
        List<Map<String, Object>> rows = stored(entity, field, value);
        // Both zero and several matches fail, and the message gives the count found.
        if (rows.size() != 1) {
            throw new AssertionError(rows.size() + " rows of " + entity + " where " + field + " = " + value);
        }
        return rows.get(0);
    }
}
